/*
 * Callback receiving the logout result as an SFBaseMessage.
 */
package com.garsadex.sdk.base;

/**
 * 注销监听器。
 */
public interface SFLogoutListener {
    void onLogout(SFBaseMessage message);
}

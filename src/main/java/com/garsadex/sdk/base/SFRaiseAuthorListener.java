/*
 * Callback receiving the result of raising authorization as an SFBaseMessage.
 */
package com.garsadex.sdk.base;

/**
 * 提升授权结果监听器。
 */
public interface SFRaiseAuthorListener {
    void onRaiseAuthor(SFBaseMessage message);
}

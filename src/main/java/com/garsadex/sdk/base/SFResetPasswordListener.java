/*
 * Callback that receives a password-reset outcome as an SFBaseMessage.
 */
package com.garsadex.sdk.base;

/**
 * 修改密码结果监听器。
 */
public interface SFResetPasswordListener {
    void onResetPassword(SFBaseMessage message);
}

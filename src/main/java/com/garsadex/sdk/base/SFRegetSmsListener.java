/*
 * Callback receiving the result of re-requesting an SMS verification code.
 */
package com.garsadex.sdk.base;

/**
 * 重新获取短信验证码结果监听器。
 */
public interface SFRegetSmsListener {
    void onRegetSmsCode(SFBaseMessage message);
}

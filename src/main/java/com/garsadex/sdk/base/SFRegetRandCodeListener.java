/*
 * Callback receiving the result of re-requesting a graphic verification code.
 */
package com.garsadex.sdk.base;

/**
 * 重新获取图形校验码结果监听器。
 */
public interface SFRegetRandCodeListener {
    void onRegetRandCode(SFBaseMessage message);
}

package com.garsadex.sdk.base;

/**
 * 认证结果监听器。
 */
public interface SFAuthResultListener {
    /** 认证成功 */
    void onAuthSuccess(SFBaseMessage message);

    /** 认证失败，type 为失败的认证类型 */
    void onAuthFailed(SFAuthType type, SFBaseMessage message);

    /** 还需下一步认证，type 为下一步的认证类型 */
    void onAuthProgress(SFAuthType type, SFBaseMessage message);
}

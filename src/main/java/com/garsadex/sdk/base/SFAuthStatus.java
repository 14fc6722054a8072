package com.garsadex.sdk.base;

/**
 * 认证状态：未认证、认证中（等待下一步认证）、已认证。
 */
public enum SFAuthStatus {
    NONE,
    AUTHING,
    AUTH_OK
}

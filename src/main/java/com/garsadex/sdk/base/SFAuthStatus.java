/*
 * Authentication state with two values: not authenticated and authenticated.
 */
package com.garsadex.sdk.base;

/**
 * 认证状态：未认证、已认证。
 */
public enum SFAuthStatus {
    NONE,
    AUTH_OK
}

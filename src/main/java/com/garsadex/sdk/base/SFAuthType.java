/*
 * Authentication methods, used by result listeners to name a failed or pending step.
 */
package com.garsadex.sdk.base;

/**
 * 认证类型。
 */
public enum SFAuthType {
    AUTH_TYPE_PASSWORD,
    AUTH_TYPE_CERTIFICATE,
    AUTH_TYPE_DINGTALK,
    AUTH_TYPE_PRIMARY,
    AUTH_TYPE_TICKET
}

package com.garsadex.sdk.base;

/**
 * SDK 选项键，值为字符串，"1" 或 "true" 表示开启。
 */
public enum SFSDKOptions {
    /**
     * Auto login and saved password are separate switches, each set by its own string value.
     */
    AUTO_LOGIN,
    SAVE_PASSWORD
}

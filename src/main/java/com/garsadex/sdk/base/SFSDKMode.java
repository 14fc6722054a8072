package com.garsadex.sdk.base;

/**
 * SDK 工作模式（本工程没有用到具体取值）。
 */
public enum SFSDKMode {
}

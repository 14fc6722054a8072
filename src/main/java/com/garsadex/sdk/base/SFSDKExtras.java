package com.garsadex.sdk.base;

/**
 * initSDK 的附加参数键（本工程没有用到具体取值）。
 */
public enum SFSDKExtras {
}

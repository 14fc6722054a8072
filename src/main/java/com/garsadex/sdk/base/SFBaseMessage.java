/*
 * Result passed to SDK callbacks, with final fields: errCode, where SUCCESS is 0 and FAILED is 1,
 * and an explanatory errStr.
 */
package com.garsadex.sdk.base;

/**
 * SDK 回调消息：errCode 为 0 表示成功，errStr 为说明。
 */
public class SFBaseMessage {
    public static final int SUCCESS = 0;
    public static final int FAILED = 1;

    public final int errCode;
    public final String errStr;

    public SFBaseMessage(int errCode, String errStr) {
        this.errCode = errCode;
        this.errStr = errStr;
    }
}

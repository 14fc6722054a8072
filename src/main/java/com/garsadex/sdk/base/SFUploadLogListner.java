/*
 * Callback receiving a log-upload result as an SFBaseMessage.
 */
package com.garsadex.sdk.base;

/**
 * 上传日志结果监听器。
 */
public interface SFUploadLogListner {
    void onUploadLog(SFBaseMessage message);
}

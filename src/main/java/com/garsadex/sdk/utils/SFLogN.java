/*
 * Static logging helpers that pass each level straight to android.util.Log under the caller's tag;
 * warn2 and error2 join the reason onto the message after ', reason: '.
 */
package com.garsadex.sdk.utils;

import android.util.Log;

/**
 * SDK 日志：按级别输出到 android.util.Log。
 */
public final class SFLogN {

    private SFLogN() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    /** 带原因的警告 */
    public static void warn2(String tag, String msg, String reason) {
        // For example msg 'load failed' with reason 'timeout' logs 'load failed, reason: timeout';
        // a null reason is joined as the text 'null'.
        Log.w(tag, msg + ", reason: " + reason);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /** 带原因的错误 */
    public static void error2(String tag, String msg, String reason) {
        Log.e(tag, msg + ", reason: " + reason);
    }
}

/*
 * Thin wrapper that sends debug messages to the Android log under the given tag.
 */
package com.common.util;

import android.util.Log;

/**
 * @Description: 调试日志
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}

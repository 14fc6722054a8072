/*
 * Shows short toasts from text or a string resource using the context stored by Utils.init. That
 * init must have run before any call.
 */
package com.common.util;

import android.widget.Toast;

/**
 * @Description: 短提示，用应用上下文
 */
public class ToastUtils {

    public static void showShort(String msg) {
        Toast.makeText(Utils.appContext, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(int resId) {
        Toast.makeText(Utils.appContext, resId, Toast.LENGTH_SHORT).show();
    }
}

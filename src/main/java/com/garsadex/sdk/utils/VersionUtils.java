/*
 * Answers API-level questions by comparing Build.VERSION.SDK_INT with platform version codes;
 * isNewApi is the Q check under another name.
 */
package com.garsadex.sdk.utils;

import android.os.Build;

/**
 * 系统版本判断。
 */
public final class VersionUtils {

    private VersionUtils() {
    }

    /** Intent 可携带 ClipData（setClipData/getClipData） */
    public static boolean supportsIntentClipData() {
        // JELLY_BEAN is API level 16.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** 新接口：IActivityManager.getContentProvider 多了 callingPackage 参数（Q 起） */
    public static boolean isNewApi() {
        return isQOrLater();
    }
}

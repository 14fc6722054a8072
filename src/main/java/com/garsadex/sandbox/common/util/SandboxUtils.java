/*
 * Decides whether a context belongs to a sandboxed app by excluding packages whose name starts
 * with the sandbox's own prefix.
 */
package com.garsadex.sandbox.common.util;

import android.content.Context;

/**
 * 沙箱环境判断。
 */
public final class SandboxUtils {

    /** 沙箱自身的安全应用（安全媒体、安全下载、安全阅读器）的包名前缀 */
    private static final String SANDBOX_APP_PREFIX = "com.garsadex.";

    private SandboxUtils() {
    }

    /**
     * context 所属应用是否运行在沙箱中：沙箱自身的安全应用不算被沙箱化的应用
     */
    public static boolean isSandboxed(Context context) {
        // A null context counts as not sandboxed.
        return context != null && !context.getPackageName().startsWith(SANDBOX_APP_PREFIX);
    }
}

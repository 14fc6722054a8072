/*
 * Tells whether the current process is an isolated-process service.
 */
package com.garsadex.sandbox.common.util;

import android.os.Build;
import android.os.Process;

/**
 * 进程相关工具。
 */
public final class ProcessUtils {

    /** 隔离进程的 appId 范围（Process.FIRST_ISOLATED_UID ~ LAST_ISOLATED_UID） */
    private static final int FIRST_ISOLATED_UID = 99000;
    private static final int LAST_ISOLATED_UID = 99999;

    private ProcessUtils() {
    }

    /**
     * 当前进程是否为隔离进程（isolatedProcess 服务）
     */
    public static boolean isIsolatedProcess() {
        // From API 28 the platform answers directly; earlier versions compare the app id with the
        // isolated range.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Process.isIsolated();
        }
        // The app id is the uid modulo the per-user range. For example, uid 1099005 gives app id
        // 99005, which lies in 99000 to 99999, so the result is true.
        int appId = Process.myUid() % 100000;
        return appId >= FIRST_ISOLATED_UID && appId <= LAST_ISOLATED_UID;
    }
}

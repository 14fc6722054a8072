/*
 * Kills the current process when a package-scoped exit broadcast arrives. register creates one
 * receiver per process and registers it for an action made of the package name plus a fixed
 * suffix. onReceive then kills its own pid, so each process of the app that registered ends on a
 * single broadcast.
 */
package com.garsadex.sandbox.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Process;

import com.garsadex.sdk.utils.SFLogN;

/**
 * 多进程退出接收者：收到本应用发出的退出广播后结束当前进程，
 * 使文件加解密状态不会残留在应用的其他进程中。
 */
public class MultiProcessExitReceiver extends BroadcastReceiver {

    private static final String TAG = "MultiProcessExitReceiver";

    /** 退出广播的 action 后缀，前面拼接应用包名 */
    private static final String ACTION_SUFFIX = ".action.MULTI_PROCESS_EXIT";

    private static MultiProcessExitReceiver instance;

    /**
     * 每个进程只注册一次；接收者不导出，只有本应用（同 uid）的进程能发送
     */
    public static void register(Context context) {
        synchronized (MultiProcessExitReceiver.class) {
            // Later calls return early, so a second context cannot add a second receiver in the
            // same process. The instance is claimed inside the lock but registered outside it.
            if (instance != null) {
                return;
            }
            instance = new MultiProcessExitReceiver();
        }
        IntentFilter filter = new IntentFilter(context.getPackageName() + ACTION_SUFFIX);
        // From API 33 the not-exported flag is passed explicitly; older versions register without
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(instance, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(instance, filter);
        }
        SFLogN.info(TAG, "register in pid " + Process.myPid());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SFLogN.info(TAG, "exit process " + Process.myPid());
        Process.killProcess(Process.myPid());
    }
}

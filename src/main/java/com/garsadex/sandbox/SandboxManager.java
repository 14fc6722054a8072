/*
 * Static access points for the sandbox. The process context and package name come from the SDK
 * core. The clipboard accessor returns the system service held by DefaultClipboardHook rather than
 * the proxy installed in its place.
 */
package com.garsadex.sandbox;

import android.content.Context;
import android.os.IInterface;

import com.garsadex.sandbox.hook.clipboard.DefaultClipboardHook;
import com.garsadex.sdk.Internal.GarsadexCore;

/**
 * 沙箱运行环境：应用上下文与系统服务
 */
public class SandboxManager {

    /**
     * 当前进程的 Application，由 SDK 核心自己找到
     */
    public static Context getContext() {
        return GarsadexCore.getContext();
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    /**
     * 系统自己的剪切板服务（IClipboard），不是 hook 放上去的代理
     */
    public static IInterface getBaseClipBoardManager() {
        return DefaultClipboardHook.getInstance().getBaseService();
    }
}

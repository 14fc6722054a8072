/*
 * Holds the current process's Application context, found through ActivityThread.currentApplication
 * by reflection. Each getContext call retries the lookup and keeps the last non-null result in a
 * static field. A call made before the Application exists therefore returns null, and a failed
 * later lookup returns the earlier value.
 */
package com.garsadex.sdk.Internal;

import android.content.Context;

import com.garsadex.sdk.utils.SFLogN;

/**
 * SDK 核心：持有应用的 Application 上下文，由 SDK 自己通过 ActivityThread 找到，调用方无需传入。
 */
public class GarsadexCore {
    private static final String TAG = "GarsadexCore";
    private static GarsadexCore instance;
    private static Context context;

    private GarsadexCore() {
        getContext();
    }

    public static GarsadexCore getInstance() {
        synchronized (GarsadexCore.class) {
            if (instance == null) {
                instance = new GarsadexCore();
            }
            return instance;
        }
    }

    /** 当前进程的 Application；取不到时返回上次取到的 */
    public static Context getContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) {
                context = (Context) app;
            }
        } catch (Exception e) {
            SFLogN.error(TAG, "get application fail", e);
        }
        return context;
    }
}

/*
 * A second singleton on the same "clipboard" name. If it is installed after DefaultClipboardHook,
 * its base service is the default hook's proxy from the cache, so calls reach this callback first.
 */
package com.garsadex.sandbox.hook.clipboard;

import android.content.Context;

/**
 * MIUI 剪切板：MIUI 在系统剪切板服务上增加的 addData/getData，套在默认 hook 之外
 */
public class MiuiClipboardHook extends ClipboardServiceHook {

    private static MiuiClipboardHook instance;

    public static MiuiClipboardHook getInstance() {
        synchronized (MiuiClipboardHook.class) {
            if (instance == null) {
                instance = new MiuiClipboardHook();
            }
        }
        return instance;
    }

    private MiuiClipboardHook() {
        super(Context.CLIPBOARD_SERVICE);
    }
}

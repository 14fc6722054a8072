/*
 * Lazily created process-wide singleton hooking the "clipboard" service. Creation is synchronized
 * on the class, and the private constructor prevents other instances.
 */
package com.garsadex.sandbox.hook.clipboard;

import android.content.Context;

/**
 * 系统剪切板服务（"clipboard"）
 */
public class DefaultClipboardHook extends ClipboardServiceHook {

    private static DefaultClipboardHook instance;

    public static DefaultClipboardHook getInstance() {
        synchronized (DefaultClipboardHook.class) {
            if (instance == null) {
                instance = new DefaultClipboardHook();
            }
        }
        return instance;
    }

    private DefaultClipboardHook() {
        super(Context.CLIPBOARD_SERVICE);
    }
}

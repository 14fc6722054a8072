/*
 * Singleton hooking the service named "semclipboard". Where ServiceManager has no such service,
 * getBaseService returns null and install returns false.
 */
package com.garsadex.sandbox.hook.clipboard;

/**
 * 三星剪切板服务（"semclipboard"），没有该服务的设备上安装失败
 */
public class SamsungClipboardHook extends ClipboardServiceHook {

    private static SamsungClipboardHook instance;

    public static SamsungClipboardHook getInstance() {
        synchronized (SamsungClipboardHook.class) {
            if (instance == null) {
                instance = new SamsungClipboardHook();
            }
        }
        return instance;
    }

    private SamsungClipboardHook() {
        super("semclipboard");
    }
}

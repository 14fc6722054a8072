/*
 * Loads the system IContentProvider interface class once, at class load. TYPE is left null when
 * the class cannot be found.
 */
package com.garsadex.sandbox.base.mirror;

/**
 * 系统 IContentProvider 接口的反射句柄。
 */
public final class IContentProvider {

    /** android.content.IContentProvider 接口类 */
    public static final Class<?> TYPE = load();

    private IContentProvider() {
    }

    private static Class<?> load() {
        try {
            return Class.forName("android.content.IContentProvider");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}

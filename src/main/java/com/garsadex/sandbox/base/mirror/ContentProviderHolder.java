/*
 * Finds the provider field of the system holder class once, at class load, trying each known class
 * location in turn.
 */
package com.garsadex.sandbox.base.mirror;

import java.lang.reflect.Field;

/**
 * 系统 ContentProviderHolder 的反射句柄：provider 字段（IContentProvider）。
 */
public final class ContentProviderHolder {

    /** holder.provider 字段，get(holder) / set(holder, provider) */
    public static final Field provider = findProviderField();

    private ContentProviderHolder() {
    }

    private static Field findProviderField() {
        // Android 8.0 起为 android.app.ContentProviderHolder，之前为 IActivityManager 的内部类
        for (String name : new String[]{"android.app.ContentProviderHolder",
                "android.app.IActivityManager$ContentProviderHolder"}) {
            try {
                Field field = Class.forName(name).getDeclaredField("provider");
                field.setAccessible(true);
                return field;
            } catch (Exception ignored) {
            }
        }
        // When neither class has the field, provider is null, so callers must check it before
        // calling get or set.
        return null;
    }
}

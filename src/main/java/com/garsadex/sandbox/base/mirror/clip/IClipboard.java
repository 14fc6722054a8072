/*
 * Reflection handles for the system clipboard service interface, with one nested class per
 * signature family. Each ClipMethod looks up its method once, when its holder class initializes. A
 * caller tests isExist to pick the family the running system offers, then calls through
 * MethodHook.callOriginal so the system's own exceptions come through unchanged.
 */
package com.garsadex.sandbox.base.mirror.clip;

import android.content.ClipData;
import android.content.IOnPrimaryClipChangedListener;

import com.garsadex.sandbox.base.hook.MethodHook;

import java.lang.reflect.Method;

import lombok.SneakyThrows;

/**
 * 系统 android.content.IClipboard 接口三种旧版方法签名的反射句柄
 */
public final class IClipboard {

    private static final String CLASS_NAME = "android.content.IClipboard";

    private IClipboard() {
    }

    /** A：带调用方包名 */
    public static final class IClipboardA {
        /**
         * The lookups run when IClipboardA is first used. A failed lookup is silent and shows only
         * through isExist.
         */
        public static final ClipMethod<Void> setPrimaryClip = new ClipMethod<>("setPrimaryClip", ClipData.class, String.class);
        public static final ClipMethod<ClipData> getPrimaryClip = new ClipMethod<>("getPrimaryClip", String.class);
        public static final ClipMethod<Boolean> hasPrimaryClip = new ClipMethod<>("hasPrimaryClip", String.class);
        public static final ClipMethod<Boolean> hasClipboardText = new ClipMethod<>("hasClipboardText", String.class);
        public static final ClipMethod<Void> addPrimaryClipChangedListener = new ClipMethod<>("addPrimaryClipChangedListener",
                IOnPrimaryClipChangedListener.class, String.class);
    }

    /** B：旧版，不带包名 */
    public static final class IClipboardB {
        /**
         * The same five methods as A without the package argument. The parameter types must match
         * the system declaration exactly, or the method is not found.
         */
        public static final ClipMethod<Void> setPrimaryClip = new ClipMethod<>("setPrimaryClip", ClipData.class);
        public static final ClipMethod<ClipData> getPrimaryClip = new ClipMethod<>("getPrimaryClip");
        public static final ClipMethod<Boolean> hasPrimaryClip = new ClipMethod<>("hasPrimaryClip");
        public static final ClipMethod<Boolean> hasClipboardText = new ClipMethod<>("hasClipboardText");
        public static final ClipMethod<Void> addPrimaryClipChangedListener = new ClipMethod<>("addPrimaryClipChangedListener",
                IOnPrimaryClipChangedListener.class);
    }

    /** C：带调用方包名和用户 id */
    public static final class IClipboardC {
        /**
         * The extra int must be passed to call as an Integer, which reflection unboxes.
         */
        public static final ClipMethod<Void> setPrimaryClip = new ClipMethod<>("setPrimaryClip", ClipData.class, String.class, int.class);
        public static final ClipMethod<ClipData> getPrimaryClip = new ClipMethod<>("getPrimaryClip", String.class, int.class);
        public static final ClipMethod<Boolean> hasPrimaryClip = new ClipMethod<>("hasPrimaryClip", String.class, int.class);
        public static final ClipMethod<Boolean> hasClipboardText = new ClipMethod<>("hasClipboardText", String.class, int.class);
        public static final ClipMethod<Void> addPrimaryClipChangedListener = new ClipMethod<>("addPrimaryClipChangedListener",
                IOnPrimaryClipChangedListener.class, String.class, int.class);
    }

    /**
     * IClipboard 的一个方法，系统没有该签名时 isExist() 为 false，call 抛出异常
     */
    public static final class ClipMethod<T> {
        private final String name;
        /**
         * Null when the lookup failed, and it does not change afterwards.
         */
        private final Method method;

        ClipMethod(String name, Class<?>... types) {
            this.name = name;
            Method found = null;
            try {
                // getMethod finds public methods, including inherited ones, with exactly these
                // parameter types. Any failure, from a missing class to a missing signature,
                // leaves found null.
                found = Class.forName(CLASS_NAME).getMethod(name, types);
            } catch (Exception ignored) {
            }
            this.method = found;
        }

        public boolean isExist() {
            return method != null;
        }

        @SuppressWarnings("unchecked")
        @SneakyThrows
        public T call(Object receiver, Object... args) {
            if (method == null) {
                // The message names the class and method, for example
                // android.content.IClipboard.getPrimaryClip. SneakyThrows lets this checked
                // exception escape without a throws clause.
                throw new NoSuchMethodException(CLASS_NAME + "." + name);
            }
            // The cast is unchecked: a Void method gives null, and a boolean result arrives boxed
            // as Boolean.
            return (T) MethodHook.callOriginal(receiver, method, args);
        }
    }
}

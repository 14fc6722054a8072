/*
 * Base for interception callbacks. invoke receives each intercepted call and by default forwards
 * it to the original object through callOriginal. Subclasses override invoke to change arguments
 * or results, and override the flag and name getters read by the clipboard and file hooks.
 */
package com.garsadex.sandbox.base.hook;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import lombok.SneakyThrows;

/**
 * 方法拦截回调的基类。默认直接调用原始对象的方法。
 */
public abstract class MethodHook {

    /**
     * 拦截到的调用，receiver 为原始对象；默认调用原始方法
     */
    public Object invoke(Object receiver, Method method, Object... args) {
        return callOriginal(receiver, method, args);
    }

    /**
     * 在 receiver 上调用原始方法，原始方法抛出的异常原样抛出
     */
    @SneakyThrows
    public static Object callOriginal(Object receiver, Method method, Object... args) {
        try {
            return method.invoke(receiver, args);
        } catch (InvocationTargetException e) {
            // Unwrapping lets callers see the original method's own exception instead of the
            // reflection wrapper. @SneakyThrows rethrows this checked Throwable without declaring
            // it.
            throw e.getCause();
        }
    }

    /** 剪切板回调：是否启用 */
    public boolean isEnabled() {
        return true;
    }

    /** 剪切板回调：策略中的 hook 名称 */
    public String getHookName() {
        return null;
    }

    /** 文件 hook：是否启用 */
    public boolean isActive() {
        return true;
    }

    /** 文件 hook：拦截的方法名 */
    public String getMethodName() {
        return null;
    }
}

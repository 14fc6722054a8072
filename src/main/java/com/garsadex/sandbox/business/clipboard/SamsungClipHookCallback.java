/*
 * Interception callback that passes every ClipData argument through the given filter before the
 * original call goes ahead. Whether it runs depends on the config entry for the hook name
 * hook_all.
 */
package com.garsadex.sandbox.business.clipboard;

import android.content.ClipData;

import com.garsadex.sandbox.base.hook.MethodHook;
import com.garsadex.sandbox.config.ClipboardConfig;

import java.lang.reflect.Method;
import java.util.function.UnaryOperator;

/**
 * 三星剪切板的拦截回调：写入三星剪切板的 ClipData 先经默认剪切板业务过滤，过滤后为空则不写入
 */
class SamsungClipHookCallback extends MethodHook {
    final ClipboardConfig config;
    final UnaryOperator<ClipData> filter;

    SamsungClipHookCallback(ClipboardConfig config, UnaryOperator<ClipData> filter) {
        this.config = config;
        this.filter = filter;
    }

    @Override
    public boolean isEnabled() {
        // The config is checked under the name hook_all each time this is called, so a config
        // change takes effect without reinstalling.
        return config.isMethodEnable(getHookName());
    }

    @Override
    public Object invoke(Object receiver, Method method, Object... args) {
        for (int i = 0; args != null && i < args.length; i++) {
            if (args[i] instanceof ClipData) {
                // The filtered clip replaces the argument in place, so the original method
                // receives the filtered data.
                args[i] = filter.apply((ClipData) args[i]);
                if (args[i] == null) {
                    // A null result skips the original call: boolean methods return false and all
                    // others return null. For example, a blocked setPrimaryClip is simply not
                    // performed.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }
            }
        }
        // Arguments other than ClipData are passed on unchanged.
        return super.invoke(receiver, method, args);
    }

    @Override
    public String getHookName() {
        return "hook_all";
    }
}

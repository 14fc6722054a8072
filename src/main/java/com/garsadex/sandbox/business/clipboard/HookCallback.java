/*
 * Routes every call captured by the default clipboard hook to DefaultClipBusiness.invokeDefault,
 * and is active only while the config enables the "hook_all" method key.
 */
package com.garsadex.sandbox.business.clipboard;

import java.lang.reflect.Method;

import com.garsadex.sandbox.base.hook.MethodHook;

class HookCallback extends MethodHook {
    final DefaultClipBusiness business;

    HookCallback(DefaultClipBusiness defaultClipBusiness) {
        this.business = defaultClipBusiness;
    }

    @Override
    public boolean isEnabled() {
        return this.business.config.isMethodEnable(getHookName());
    }

    @Override
    public Object invoke(Object obj, Method method, Object... args) {
        return this.business.invokeDefault(obj, method, args);
    }

    @Override
    public String getHookName() {
        return "hook_all";
    }
}

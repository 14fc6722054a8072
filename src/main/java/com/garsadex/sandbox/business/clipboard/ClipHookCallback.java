/*
 * Connects the clipboard hook to ClipBusiness: every intercepted call goes to invokeDefault, and
 * the hook runs only while the config enables the name hook_all.
 */
package com.garsadex.sandbox.business.clipboard;

import com.garsadex.sandbox.base.hook.MethodHook;

import java.lang.reflect.Method;

class ClipHookCallback extends MethodHook {
    final ClipBusiness business;
    @Override
    public boolean isEnabled() {
        return business.config.isMethodEnable(getHookName());
    }

    @Override
    public Object invoke(Object receiver, Method method, Object... args) {
        return business.invokeDefault(receiver, method, args);
    }

    ClipHookCallback(ClipBusiness business) {
        super();
        this.business = business;
    }

    @Override
    public String getHookName() {
        return "hook_all";
    }
}

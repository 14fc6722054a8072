/*
 * Routes every intercepted MIUI clipboard call to MiuiClipBusiness.invoke, logging each call, and
 * is active only while the config enables hook_all.
 */
package com.garsadex.sandbox.business.clipboard;

import com.garsadex.sandbox.base.hook.MethodHook;
import com.garsadex.sdk.utils.SFLogN;

import java.lang.reflect.Method;

class MiuiClipHookCallback extends MethodHook {
    final MiuiClipBusiness business;
    @Override
    public boolean isEnabled() {
        return business.config.isMethodEnable(getHookName());
    }

    @Override
    public Object invoke(Object receiver, Method method, Object... args) {
        SFLogN.debug(MiuiClipBusiness.TAG, "minu clip...");
        return business.invoke(receiver, method, args);
    }

    @Override
    public String getHookName() {
        return "hook_all";
    }

    MiuiClipHookCallback(MiuiClipBusiness business) {
        super();
        this.business = business;
    }
}

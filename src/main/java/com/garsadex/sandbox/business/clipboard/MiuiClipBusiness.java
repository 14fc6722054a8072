/*
 * Handles hooked calls to the MIUI clipboard: addData is answered with null and getData with an
 * empty list, while any other method reaches the real object by reflection. Unlike ClipBusiness it
 * keeps no clip state; it only holds the config that MiuiClipHookCallback checks.
 */
package com.garsadex.sandbox.business.clipboard;

import com.garsadex.sandbox.hook.clipboard.MiuiClipboardHook;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.common.BaseBusiness;
import com.garsadex.sandbox.config.ClipboardConfig;

import java.lang.reflect.Method;
import java.util.Collections;

import lombok.SneakyThrows;

/**
 * MIUI 剪切板的业务逻辑类
 */
class MiuiClipBusiness extends BaseBusiness {

    static final String TAG = "MiuiCLipBusiness";
    private static MiuiClipBusiness instance = null;
    private MiuiClipboardHook miuiHook;
    ClipboardConfig config;

    /**
     * Creates the one instance on the first call under the class lock; later hook arguments are
     * ignored.
     */
    public static MiuiClipBusiness getInstance(MiuiClipboardHook hook) {
        synchronized (MiuiClipBusiness.class) {
            if (instance == null) {
                instance = new MiuiClipBusiness(hook);
            }
            return instance;
        }
    }

    private MiuiClipBusiness(MiuiClipboardHook hook) {
        this.miuiHook = hook;
        this.config = (ClipboardConfig) ConfigManager.getConfig("clipboard");
	}

    @Override
    public void initHooks() {
		if (this.miuiHook != null) {//添加hook拦截回调
			this.miuiHook.setCallback(new MiuiClipHookCallback(this));
		}
	}

	@SneakyThrows
	Object invoke(Object obj, Method hookMethod, Object... args) {
		String methodName = hookMethod.getName();

		if ("addData".equals(methodName)) {

			return null;

		} else if ("getData".equals(methodName)) {

			return Collections.EMPTY_LIST;

        }
		return hookMethod.invoke(obj, args);
    }

}

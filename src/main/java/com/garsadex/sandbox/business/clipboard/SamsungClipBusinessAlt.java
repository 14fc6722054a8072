/*
 * Does the same linking as SamsungClipBusiness, but is driven by a ClipBusiness: initHooks hands
 * SamsungClipboardHook a callback built from that business's config and filterClipData. It is a
 * separate singleton with its own instance field, and only the first getInstance call's arguments
 * are used.
 */
package com.garsadex.sandbox.business.clipboard;

import com.garsadex.sandbox.common.BaseBusiness;
import com.garsadex.sandbox.hook.clipboard.SamsungClipboardHook;

/**
 * 三星剪切板的业务逻辑类：写入三星剪切板的数据按默认剪切板业务的策略过滤
 */
class SamsungClipBusinessAlt extends BaseBusiness {

    private static SamsungClipBusinessAlt instance = null;
    private final ClipBusiness defaultBusiness;
    private final SamsungClipboardHook samsungHook;

    public static SamsungClipBusinessAlt getInstance(ClipBusiness defaultBusiness, SamsungClipboardHook hook) {
        synchronized (SamsungClipBusinessAlt.class) {
            if (instance == null) {
                instance = new SamsungClipBusinessAlt(defaultBusiness, hook);
            }
            return instance;
        }
    }

    private SamsungClipBusinessAlt(ClipBusiness defaultBusiness, SamsungClipboardHook hook) {
        this.defaultBusiness = defaultBusiness;
        this.samsungHook = hook;
    }

    @Override
    public void initHooks() {
        // A null hook leaves initHooks without effect. The filter reference stays bound to the
        // business given at creation.
        if (samsungHook != null) {
            samsungHook.setCallback(new SamsungClipHookCallback(defaultBusiness.config, defaultBusiness::filterClipData));
        }
    }
}

package com.garsadex.sandbox.common;

import com.garsadex.sandbox.base.hook.IHook;
import com.garsadex.sdk.utils.SFLogN;

/**
 * 沙箱业务基类。
 * 子类在 initHooks() 中把回调挂到各自的 hook 上，start() 启动业务。
 */
public abstract class BaseBusiness {

    private static final String TAG = "BaseBusiness";

    /**
     * 启动业务，默认即初始化业务
     */
    public void start() {
        initBusiness();
    }

    /**
     * 初始化业务：挂接 hook 回调
     */
    public void initBusiness() {
        initHooks();
    }

    /**
     * Empty by default; a subclass that does not override it installs no hooks.
     */
    public void initHooks() {
    }

    /**
     * 策略变化时调用
     */
    public void onPolicyChanged() {
    }

    /**
     * 安装 hook 或 hook 管理器，成功返回 true
     */
    protected boolean installHook(IHook hook) {
        // A null hook counts as a failed install instead of throwing.
        if (hook == null) {
            SFLogN.error(TAG, "installHook failed, hook is null");
            return false;
        }
        return hook.install();
    }
}

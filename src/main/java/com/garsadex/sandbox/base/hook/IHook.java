package com.garsadex.sandbox.base.hook;

/**
 * 可安装的 hook（或 hook 管理器），由 BaseBusiness.installHook 安装
 */
public interface IHook {

    /**
     * 把代理放到原服务的位置，成功返回 true
     */
    boolean install();
}

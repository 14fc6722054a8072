package com.garsadex.sandbox.business.clipboard;

/**
 * 剪切板业务单例创建时加锁用的类
 */
final class ClipBusinessFactory {

    private ClipBusinessFactory() {
    }
}

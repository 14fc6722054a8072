/*
 * Fails fast on a missing config: a null argument is logged and turned into a RuntimeException,
 * while any non-null value passes unchecked.
 */
package com.garsadex.sandbox.common;

import com.garsadex.sdk.utils.SFLogN;

/**
 * 业务启动前检查配置
 */
public class ConfigChecker {

    private static final String TAG = "ConfigChecker";

    /**
     * 配置缺失时抛出异常
     */
    public static void checkConfig(Object config) {
        if (config == null) {
            SFLogN.error(TAG, "config is null");
            throw new RuntimeException("config is null");
        }
    }
}

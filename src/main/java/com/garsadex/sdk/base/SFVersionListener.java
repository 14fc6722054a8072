/*
 * Callback receiving the configuration version before and after a change.
 */
package com.garsadex.sdk.base;

/**
 * 配置版本变化监听器。
 */
public interface SFVersionListener {
    void onVersionChanged(String oldVersion, String newVersion);
}

/*
 * Callback receiving the outcome of line selection as an SFBaseMessage.
 */
package com.garsadex.sdk.base;

/**
 * 选路结果监听器，成功时选中的线路见 getSelectLineUrl()。
 */
public interface SFLineResultListener {
    void onSelectLine(SFBaseMessage message);
}

/*
 * Callbacks for the two buttons of the prompt shown by DialogUtils.show.
 */
package com.common.interfaces;

/**
 * 对话框按钮回调
 */
public interface OnDialogClickListener {
    void confirm();

    void cancel();
}

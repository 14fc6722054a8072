/*
 * Turns a DialogEntity into a shown AlertDialog and returns it, so the caller can dismiss it
 * later.
 */
package com.common.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.common.entity.DialogEntity;

/**
 * 对话框工具
 */
public class DialogUtils {

    /**
     * 显示提示框：取消与确定按钮分别回调 cancel() 与 confirm()
     */
    public static AlertDialog show(final DialogEntity entity) {
        AlertDialog dialog = new AlertDialog.Builder(entity.activity)
                .setMessage(entity.message)
                .setNegativeButton(entity.cancleStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The entity's listener must be set before a button is pressed, because
                        // both handlers call it without a null check. The dialog closes itself
                        // after either click.
                        entity.mOnDialogClickListener.cancel();
                    }
                })
                .setPositiveButton(entity.confirmStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        entity.mOnDialogClickListener.confirm();
                    }
                })
                .create();
        // Only taps outside follow outSideCancelable. The back key keeps the builder's default
        // behaviour.
        dialog.setCanceledOnTouchOutside(entity.outSideCancelable);
        dialog.show();
        return dialog;
    }
}

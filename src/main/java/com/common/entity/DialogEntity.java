/*
 * Holds the text, button labels and click listener for one prompt dialog. The fields are filled
 * through the nested Builder and read field by field by DialogUtils.show.
 */
package com.common.entity;

import android.app.Activity;

import com.common.interfaces.OnDialogClickListener;

/**
 * 对话框内容：文字、按钮与回调
 */
public class DialogEntity {
    public final Activity activity;
    public String message;
    public String cancleStr;
    public String confirmStr;
    public OnDialogClickListener mOnDialogClickListener;
    /**
     * Defaults to true, so a tap outside closes the dialog unless the builder sets it to false.
     */
    public boolean outSideCancelable = true;

    /**
     * Private, so instances come only from the Builder, which fixes the activity when it is
     * created.
     */
    private DialogEntity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each setter writes straight into one entity and returns the builder for chaining. build
     * returns that same instance, so setter calls made after build still change it.
     */
    public static class Builder {
        private final DialogEntity entity;

        public Builder(Activity activity) {
            entity = new DialogEntity(activity);
        }

        public Builder message(String message) {
            entity.message = message;
            return this;
        }

        public Builder cancleStr(String cancleStr) {
            entity.cancleStr = cancleStr;
            return this;
        }

        public Builder confirmStr(String confirmStr) {
            entity.confirmStr = confirmStr;
            return this;
        }

        public Builder mOnDialogClickListener(OnDialogClickListener listener) {
            entity.mOnDialogClickListener = listener;
            return this;
        }

        public Builder outSideCancelable(boolean outSideCancelable) {
            entity.outSideCancelable = outSideCancelable;
            return this;
        }

        public DialogEntity build() {
            return entity;
        }
    }
}

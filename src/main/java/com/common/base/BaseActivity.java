/*
 * Base screen for request callbacks: subclasses implement the TaskListener methods, and the class
 * keeps at most one wait dialog. The dialog cannot be cancelled by the user, so it stays until
 * removeDialogCustom runs.
 */
package com.common.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.common.http.TaskListener;
import com.zc.hbzy.R;

/**
 * 界面基类：接收请求回调，显示等待框
 */
public abstract class BaseActivity extends FragmentActivity implements TaskListener {
    protected Context context = this;
    private ProgressDialog waitDialog;

    /**
     * 显示等待框
     *
     * @param id 1001 认证中，1002 请求中
     */
    public void showDialogCustom(int id) {
        // Closing any earlier dialog first keeps a single dialog on screen. Any id other than 1001
        // shows the loading text.
        removeDialogCustom();
        waitDialog = ProgressDialog.show(this, null,
                getString(id == 1001 ? R.string.dialog_auth_wait : R.string.dialog_loading), true, false);
    }

    public void removeDialogCustom() {
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }
}

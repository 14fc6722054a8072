/*
 * Form screen that checks an account and password, sends them as a DataLoader task with the
 * password passed through Utils.encryptionPassword, and on a successful result returns the account
 * to the caller. submitText, taskType and succeed are hooks a subclass overrides to reuse the same
 * form for another request. params is built on each submit and read again in succeed, so succeed
 * relies on a submit having happened first.
 */
package com.module.user_module.xt_login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.base.BaseActivity;
import com.common.http.CommonTaskResult;
import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.common.util.ToastUtils;
import com.common.util.Utils;
import com.zc.hbzy.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码界面：为账号设置新密码，成功后把账号带回登录界面
 */
public class FindPwdActivity extends BaseActivity {
    /**
     * Request parameters of the latest submit; a new map is made on each click and is still held
     * when the task's result arrives.
     */
    protected Map<String, Object> params;

    public static void StartAct(Activity activity) {
        // The result comes back under XT_LoginActivity's reset-password request code.
        activity.startActivityForResult(new Intent(activity, FindPwdActivity.class),
                XT_LoginActivity.ACTIVITYRESETPASSWRODCODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_form);
        final EditText accountView = findViewById(R.id.account_et_id);
        final EditText passwordView = findViewById(R.id.password_et_id);
        TextView submitView = findViewById(R.id.submit_btn_id);
        // The label comes from a hook, so a subclass shows its own button text.
        submitView.setText(submitText());
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so input of only spaces counts as empty and is rejected
                // with a toast before any request is made.
                String account = accountView.getText().toString().trim();
                String password = passwordView.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.showShort(R.string.login_account_null);
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showShort(R.string.login_password_null);
                    return;
                }
                params = new HashMap<>();
                params.put("account", account);
                // Only the transformed password goes into params; the raw text is not kept.
                params.put("password", Utils.encryptionPassword(password));
                // This activity is the listener, so taskStarted, taskFinished and taskIsCanceled
                // below receive the callbacks.
                DataLoader.getInstance().startTaskForResult(taskType(), params, FindPwdActivity.this);
            }
        });
    }

    protected int submitText() {
        return R.string.find_password_submit;
    }

    protected TaskType taskType() {
        return TaskType.TaskOrMethod_UserResetPassword;
    }

    /**
     * 请求成功
     */
    protected void succeed(TaskType taskType) {
        // The account is read back from params, which holds the values of the submit that started
        // this task.
        setResult(RESULT_OK, new Intent().putExtra("account", (String) params.get("account")));
        finish();
    }

    @Override
    public void taskStarted(TaskType taskType) {
        // Shows the base activity's custom dialog with id 1002; both the finish and the cancel
        // callbacks remove it.
        showDialogCustom(1002);
    }

    @Override
    public void taskFinished(TaskType taskType, Object data, boolean isResultValueClass) {
        removeDialogCustom();
        // deal returns false for null, Error, Exception or String data, toasting the message for
        // the last three, and true for a plain JSONObject; only true leads to succeed.
        if (CommonTaskResult.deal(data)) {
            succeed(taskType);
        }
    }

    @Override
    public void taskIsCanceled(TaskType taskType) {
        removeDialogCustom();
    }
}

/*
 * Reuses the find-password form for registration by changing the button label and the task type.
 * After a successful register it sends a login request with the same params and finishes with
 * RESULT_OK once that login succeeds.
 */
package com.module.user_module.xt_login;

import android.app.Activity;
import android.content.Intent;

import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.common.util.Utils;
import com.zc.hbzy.R;

/**
 * 注册界面：注册账号后用该账号登录，登录成功返回 RESULT_OK
 */
public class RegisterActivity extends FindPwdActivity {

    public static void StartAct(Activity activity) {
        activity.startActivityForResult(new Intent(activity, RegisterActivity.class),
                XT_LoginActivity.ACTIVITYRESETREGISTERCODE);
    }

    @Override
    protected int submitText() {
        return R.string.register;
    }

    @Override
    protected TaskType taskType() {
        return TaskType.TaskOrMethod_UserRegister;
    }

    @Override
    protected void succeed(TaskType taskType) {
        // succeed runs twice: first for the register result, then for the login started here,
        // which comes back through taskFinished and takes the else branch.
        if (taskType == TaskType.TaskOrMethod_UserRegister) {
            // 注册成功后登录，保存会话
            params.put("sign", Utils.isMobileNO((String) params.get("account")) ? "3" : "2");
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserLogin, params, this);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }
}

/*
 * Runs once per process, and the order matters. DataLoader.init comes first because the settings
 * request at the end and any toast need the stored context. The request passes no listener, so
 * nothing here reacts to its result.
 */
package com.frame_module;

import android.app.Application;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.common.crash.DefaultErrorActivity;
import com.common.http.DataLoader;
import com.common.http.TaskType;
import com.garsadex.sandbox.business.clipboard.ClipboardBusinessAlt;
import com.garsadex.sandbox.business.file.FileBusiness;
import com.module.user_module.xt_login.XT_LoginActivity;

/**
 * @Description: 应用启动：传入上下文、安装异常界面、启动沙箱、获取学校设置
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // DataLoader 同时把上下文交给 Utils、ToastUtils 与 SharedPreferenceHandler 的调用方
        DataLoader.getInstance().init(this);

        // After a crash the error screen is shown, and restarting from it opens the login screen.
        CaocConfig.Builder.create()
                .errorActivity(DefaultErrorActivity.class)
                .restartActivity(XT_LoginActivity.class)
                .apply();
        CustomActivityOnCrash.install(this);

        ClipboardBusinessAlt.getInstance().start();
        FileBusiness.getInstance().start();

        // 登录（innerNet）、用户协议链接与分享读取的学校设置
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SettingsGet, null, null);
    }
}

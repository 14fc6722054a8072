package com.frame_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.frame_module.model.Configs;
import com.frame_module.model.SharedPreferenceHandler;
import com.module.Campus;
import com.module.user_module.xt_login.XT_LoginActivity;
import com.zc.hbzy.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import campus.CampusServer;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    private static CampusServer server;
    private static String defaultUrl;

    /** 在应用创建之前运行：服务器替身先就绪，应用启动时的设置请求才有去处 */
    @BeforeClass
    public static void server() throws Exception {
        server = new CampusServer(0);
        defaultUrl = Configs.ServerUrl;
        Configs.ServerUrl = server.url() + "xps/";
    }

    @AfterClass
    public static void stopServer() {
        // The URL is restored before the server stops.
        Configs.ServerUrl = defaultUrl;
        server.stop();
    }

    @Test
    public void appStartsOnLoginScreenAndFetchesSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(XT_LoginActivity.class.getName(), launch.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(XT_LoginActivity.class, launch).setup().get();
        assertTrue(screen.findViewById(R.id.login_btn_tv).isShown());

        // Campus.await pumps the main looper until a setting has been saved, and fails if none
        // arrives within its time limit.
        Campus.await(() -> SharedPreferenceHandler.getSetting(app) != null);
    }
}

package com.module;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.common.http.DataLoader;
import com.frame_module.model.Configs;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import campus.CampusServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** 测试用：校园服务器替身（每个沙箱一个）、直接请求与等待 */
public final class Campus {
    private static CampusServer server;
    private static String defaultUrl;

    /** 启动服务器替身并让 DataLoader 指向它，返回根地址 */
    public static String start() throws IOException {
        if (server == null) {
            server = new CampusServer(0);
        }
        defaultUrl = Configs.ServerUrl;
        Configs.ServerUrl = server.url() + "xps/";
        // DataLoader is initialised again after the URL change, with the current test's
        // application.
        DataLoader.getInstance().init(RuntimeEnvironment.getApplication());
        return server.url();
    }

    /** 还原服务器地址：之后各测试的应用启动时的设置请求不会在测试中途写入设置 */
    public static void stop() {
        Configs.ServerUrl = defaultUrl;
    }

    /** 不经应用直接请求，如 call("UserRegister", "account", "a", "password", "p") */
    public static Response call(String method, String... kv) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        // Arguments are read in pairs; an odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        for (int i = 0; i < kv.length; i += 2) {
            body.add(kv[i], kv[i + 1]);
        }
        // The URL is ServerUrl plus method plus ".do", for example ".../xps/UserRegister.do"; the
        // caller closes the Response.
        return new OkHttpClient().newCall(new Request.Builder().url(Configs.ServerUrl + method + ".do")
                .post(body.build()).build()).execute();
    }

    /** 运行主线程消息直到条件成立（最多 15 秒） */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 750 rounds of idling with a 20 ms sleep each give about 15 s. The condition is checked
        // once more afterwards, so only a condition still false fails the assertion.
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}

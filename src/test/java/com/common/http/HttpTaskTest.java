/*
 * Robolectric tests of the DataLoader request path against an in-process CampusServer. setUp
 * points the four base URLs in Configs at the server and tearDown restores them, so each test
 * talks to its own server. run starts one task and pumps the main looper until the listener
 * receives a result. The tests then check session storage, token handling, error mapping, URL
 * routing, CommonTaskResult.deal and the ShareItem URL rules.
 */
package com.common.http;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;

import com.common.helper.ShareItem;
import com.common.helper.ShareItem.ShareType;
import com.common.util.Utils;
import com.frame_module.model.Configs;
import com.frame_module.model.EventMessage;
import com.frame_module.model.SharedPreferenceHandler;
import com.umeng.message.PushAgent;
import com.zc.hbzy.R;

import campus.CampusServer;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {
    /**
     * Marker for no result yet; a distinct object, so a null result can still be told apart from a
     * missing one.
     */
    private static final Object NONE = new Object();
    /**
     * Same transformation the screens apply before sending, so register and login send matching
     * passwords.
     */
    private final String pwd = Utils.encryptionPassword("123456");
    private CampusServer server;
    private Application app;
    private String[] urls;
    private EventMessage event;

    @Before
    public void setUp() throws Exception {
        server = new CampusServer(0);
        // The Configs URLs are static and shared by the whole run, so the originals are saved here
        // and put back in tearDown.
        urls = new String[]{Configs.ServerUrl, Configs.NewServerUrl, Configs.MallUrl, Configs.DormUrl};
        Configs.ServerUrl = server.url() + "xps/";
        Configs.NewServerUrl = server.url() + "new/";
        Configs.MallUrl = server.url() + "mall/";
        Configs.DormUrl = server.url() + "dorm/";
        app = RuntimeEnvironment.getApplication();
        // init binds DataLoader to this application before any task runs.
        DataLoader.getInstance().init(app);
        // Registered so that onEvent captures the last EventMessage posted during a test.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        Configs.ServerUrl = urls[0];
        Configs.NewServerUrl = urls[1];
        Configs.MallUrl = urls[2];
        Configs.DormUrl = urls[3];
        server.stop();
    }

    @Subscribe
    public void onEvent(EventMessage message) {
        event = message;
    }

    private static Map<String, Object> map(String... kv) {
        Map<String, Object> m = new HashMap<>();
        // Reads key and value pairs, e.g. map("type", "wx", "openId", "o1") gives {type=wx,
        // openId=o1}; it expects an even number of arguments.
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    private Object run(TaskType type, Map<String, Object> params) throws Exception {
        // One-element array, so the anonymous listener can write the result back.
        final Object[] box = {NONE};
        DataLoader.getInstance().startTaskForResult(type, params, new TaskListener() {
            public void taskStarted(TaskType t) {
            }

            public void taskFinished(TaskType t, Object result, boolean b) {
                box[0] = result;
            }

            public void taskIsCanceled(TaskType t) {
            }
        });
        // Up to 1500 rounds of idling the looper and sleeping 10 ms, about 15 seconds, stopping
        // once the listener has stored a result; main-looper callbacks run only when it is idled.
        for (int i = 0; i < 1500 && box[0] == NONE; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test if no result arrived in that time.
        assertNotSame(NONE, box[0]);
        return box[0];
    }

    private void register() throws Exception {
        // Registers the fixed test account 13800000001 with the encrypted password.
        run(TaskType.TaskOrMethod_UserRegister, map("account", "13800000001", "password", pwd));
    }

    private SharedPreferences prefs() {
        // The preferences file in which the app keeps its session and login params.
        return app.getSharedPreferences("hbzy", 0);
    }

    @Test
    public void loginSavesSessionAndSendsToken() throws Exception {
        register();
        // Registering alone does not log in.
        assertFalse(DataLoader.getInstance().isLogin());
        Object r = run(TaskType.TaskOrMethod_UserLogin, map("account", "13800000001", "password", pwd, "sign", "3"));
        assertEquals(1, ((JSONObject) r).getInt("result"));
        assertTrue(DataLoader.getInstance().isLogin());
        assertEquals("13800000001", DataLoader.getInstance().getUsetInfoKey("account"));
        // The user id stored from the login response is 1.
        assertEquals("1", SharedPreferenceHandler.getXPSUserId(app));
        assertTrue(SharedPreferenceHandler.getReadPrivacy(app));
        // Login params are stored as JSON, with the encrypted password and the sign value saved as
        // userType.
        JSONObject params = new JSONObject(prefs().getString("loginParams", null));
        assertEquals(pwd, params.getString("userPassword"));
        assertEquals(3, params.getInt("userType"));
        // 之后的请求带上令牌
        r = run(TaskType.TaskOrMethod_UserShare, map("operation", "5"));
        assertEquals(1, ((JSONObject) r).getJSONObject("item").getInt("shareCount"));
        // Logout with null params clears the login state.
        run(TaskType.TaskOrMethod_UserLogout, null);
        assertFalse(DataLoader.getInstance().isLogin());
        // 退出时已删除登录时设置的推送别名
        boolean[] bound = {true};
        // bound starts true, and only a callback with ok false turns it false.
        PushAgent.getInstance(app).deleteAlias("1", "UMENGAlias", (ok, msg) -> bound[0] = ok);
        assertFalse(bound[0]);
    }

    @Test
    public void wrongPasswordIsErrorWithServerMsg() throws Exception {
        register();
        Object r = run(TaskType.TaskOrMethod_UserLogin, map("account", "13800000001", "password", "x", "sign", "3"));
        // A failed login comes back as an Error carrying the server's message, and no token is
        // saved.
        assertEquals("账号或密码错误", ((Error) r).getMessage());
        assertNull(SharedPreferenceHandler.getXPSToken(app));
    }

    @Test
    public void thirdIdUnboundThenBound() throws Exception {
        register();
        Object r = run(TaskType.TaskOrMethod_CheckThirdId, map("type", "wx", "openId", "o1"));
        // An unbound third-party id gives an HttpError with code 101.
        assertEquals(101, ((HttpError) r).getCode());
        run(TaskType.TaskOrMethod_BingThirdId, map("account", "13800000001", "password", pwd, "sign", "3", "type", "wx", "openId", "o1"));
        // Clearing preferences drops the session saved by the bind, so the logged-in state checked
        // below must come from the check call.
        prefs().edit().clear().commit();
        r = run(TaskType.TaskOrMethod_CheckThirdId, map("type", "wx", "openId", "o1"));
        assertTrue(r instanceof JSONObject);
        // Third-party login stores the openId as unionid in the login params.
        assertEquals("o1", new JSONObject(prefs().getString("loginParams", null)).getString("unionid"));
        assertTrue(DataLoader.getInstance().isLogin());
    }

    @Test
    public void invalidTokenClearsPreferencesAndSendsMessage24() throws Exception {
        // With a stale token and saved user info the request is rejected: the task gives null,
        // clears the session and token, and posts EventMessage type 24 with the re-login text.
        SharedPreferenceHandler.saveXPSToken(app, "stale");
        SharedPreferenceHandler.saveUserInfo(app, "{}");
        assertNull(run(TaskType.TaskOrMethod_UserShare, map("operation", "5")));
        assertFalse(DataLoader.getInstance().isLogin());
        assertNull(SharedPreferenceHandler.getXPSToken(app));
        assertEquals(24, event.type);
        assertEquals("登录已失效，请重新登录", event.obj);
    }

    @Test
    public void bodyNotJsonIsParseFail() throws Exception {
        // Pointing the base URL at none/ gets a body that is not JSON.
        Configs.ServerUrl = server.url() + "none/";
        Object r = run(TaskType.TaskOrMethod_SettingsGet, null);
        assertEquals(app.getString(R.string.connection_parse_fail), ((Error) r).getMessage());
    }

    @Test
    public void urlRouting() throws Exception {
        // The server's unknown-method message echoes the path, showing which base URL each task
        // type uses and whether .do is appended, e.g. UserGetUser goes to /xps/UserGetUser.do.
        assertEquals("未知方法：/mall/MallHomeHome", ((Error) run(TaskType.TaskOrMethod_MallHomeHome, null)).getMessage());
        assertEquals("未知方法：/new/OnlineTechList.do", ((Error) run(TaskType.TaskOrMethod_OnlineTechList, null)).getMessage());
        assertEquals("未知方法：/dorm/EnrolDormList", ((Error) run(TaskType.TaskOrMethod_EnrolDormList, null)).getMessage());
        assertEquals("未知方法：/dorm/ApiGetEnrol", ((Error) run(TaskType.TaskOrMethod_ApiGetEnrol, null)).getMessage());
        assertEquals("未知方法：/xps/UserGetUser.do", ((Error) run(TaskType.TaskOrMethod_UserGetUser, null)).getMessage());
    }

    @Test
    public void commonTaskResultDeal() throws Exception {
        // deal returns false for null and, for Error, Exception or String, also toasts the message
        // or text; a plain JSONObject counts as success.
        assertFalse(CommonTaskResult.deal(null));
        assertFalse(CommonTaskResult.deal(new Error("e1")));
        assertEquals("e1", ShadowToast.getTextOfLatestToast());
        assertFalse(CommonTaskResult.deal(new Exception("e2")));
        assertEquals("e2", ShadowToast.getTextOfLatestToast());
        assertFalse(CommonTaskResult.deal("e3"));
        assertEquals("e3", ShadowToast.getTextOfLatestToast());
        assertTrue(CommonTaskResult.deal(new JSONObject()));
        // An HttpError from the server counts as failure and toasts its message.
        assertFalse(CommonTaskResult.deal(run(TaskType.TaskOrMethod_CheckThirdId, map("type", "wx", "openId", "o1"))));
        assertEquals("该第三方账号未绑定", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareItemUrlRules() throws Exception {
        // Loads settings from the server, so ShareItem and Utils can read the configured URLs.
        run(TaskType.TaskOrMethod_SettingsGet, null);
        String download = DataLoader.getInstance().getSettingConfig().getString("android_download_url");
        assertEquals(server.url() + "privacy.html", Utils.getPrivacyPath());
        // An app share uses the download URL with &XPS-ClientCode=hbzy appended.
        assertEquals(download + "&XPS-ClientCode=hbzy", new ShareItem(ShareType.Share_APP, null, null, null).getUrl());
        ShareItem post = new ShareItem(ShareType.Share_Post, null, null, null);
        post.setResource("news", "12");
        // A post share is built from ShareTargetUrl plus resource type, id and client code.
        assertEquals(Configs.ShareTargetUrl + "resourceType=news&resourceId=12&XPS-ClientCode=hbzy", post.getUrl());
        ShareItem invoice = new ShareItem(ShareType.Share_Electronic_Invoice, null, null, null);
        invoice.setUrl("http://invoice.example/1");
        invoice.setResource("invoice", "1");
        // An electronic invoice keeps the URL it was given, without the client code.
        assertEquals("http://invoice.example/1", invoice.getUrl());
        ShareItem link = new ShareItem(ShareType.Share_URL, null, null, null);
        link.setUrl("http://link.example/?a=1");
        link.setResource("link", "1");
        // setResource is called twice to show that the client code is appended only once.
        link.setResource("link", "1");
        assertEquals("http://link.example/?a=1&XPS-ClientCode=hbzy", link.getUrl());
        SharedPreferenceHandler.saveSetting(app, "{}");
        // With no download URL in the settings, an app share has a null URL.
        assertNull(new ShareItem(ShareType.Share_APP, null, null, null).getUrl());
    }
}

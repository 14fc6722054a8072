package com.module.user_module.xt_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.common.http.DataLoader;
import com.common.util.Utils;
import com.frame_module.model.EventMessage;
import com.frame_module.model.SharedPreferenceHandler;
import com.module.Campus;
import com.zc.hbzy.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XT_LoginActivityTest {
    private final List<Integer> events = new ArrayList<>();
    /**
     * nanoTime gives every test its own account name, so registering on the shared server never
     * meets an account from an earlier test.
     */
    private final String account = "u" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        Campus.start();
        // The password is stored through Utils.encryptionPassword, and the response is closed to
        // release its connection.
        Campus.call("UserRegister", "account", account, "password", Utils.encryptionPassword("pw1")).close();
        SharedPreferenceHandler.saveReadPrivacy(RuntimeEnvironment.getApplication(), true);
        SharedPreferenceHandler.saveSetting(RuntimeEnvironment.getApplication(), "{\"innerNet\":false}");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        Campus.stop();
    }

    @Subscribe
    public void onEvent(EventMessage message) {
        // Only each message's type is kept; reaching the main screen is expected to post exactly
        // one event, of type 2.
        events.add(message.type);
    }

    private static XT_LoginActivity launch(Intent intent) {
        return Robolectric.buildActivity(XT_LoginActivity.class, intent).setup().get();
    }

    private static void fill(Activity a, int accountId, String account, int passwordId, String password) {
        ((EditText) a.findViewById(accountId)).setText(account);
        ((EditText) a.findViewById(passwordId)).setText(password);
    }

    private void login(XT_LoginActivity a, String password) {
        fill(a, R.id.input_account_et_id, account, R.id.input_password_et_id, password);
        a.findViewById(R.id.login_btn_tv).performClick();
    }

    /**
     * Waits until the activity finishes, then requires the single type-2 event and a logged-in
     * DataLoader.
     */
    private void assertMain(Activity a) throws Exception {
        Campus.await(a::isFinishing);
        assertEquals(Collections.singletonList(2), events);
        assertTrue(DataLoader.getInstance().isLogin());
    }

    /** 第三方图标 → 登录替身的输入框中填入 id */
    private static void thirdParty(XT_LoginActivity a, int iconId, String id) {
        // The icon opens an input dialog. The id is typed into its EditText view and confirmed
        // with the positive button.
        a.findViewById(iconId).performClick();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText(id);
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void passwordLoginAuthsVpnAndGoesToMain() throws Exception {
        XT_LoginActivity a = launch(null);
        login(a, "pw1");
        assertMain(a);
        // One "VPN__" entry means VPN auth succeeded on the first try; the failure test expects
        // three.
        assertEquals(1, ShadowLog.getLogsForTag("VPN__").size());
    }

    @Test
    public void loginChecksAgreementAccountAndPassword() {
        XT_LoginActivity a = launch(null);
        ((CheckBox) a.findViewById(R.id.cb_agree)).setChecked(false);
        login(a, "pw1");
        assertEquals(a.getString(R.string.privacy_register_tip3), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        a.findViewById(R.id.login_icon_qq).performClick();
        assertEquals(a.getString(R.string.privacy_register_tip3), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ((CheckBox) a.findViewById(R.id.cb_agree)).setChecked(true);
        // An account of one space is reported as empty.
        fill(a, R.id.input_account_et_id, " ", R.id.input_password_et_id, "pw1");
        a.findViewById(R.id.login_btn_tv).performClick();
        assertEquals(a.getString(R.string.login_account_null), ShadowToast.getTextOfLatestToast());
        login(a, "");
        assertEquals(a.getString(R.string.login_password_null), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void vpnFailuresRetryThenGoToMain() throws Exception {
        XT_LoginActivity a = launch(null);
        a.findViewById(R.id.register_tv_id).performClick();
        // 注册界面返回 RESULT_OK，但没有会话令牌：VPN 认证失败三次后仍进入主页
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Campus.await(a::isFinishing);
        assertEquals(Collections.singletonList(2), events);
        assertEquals(3, ShadowLog.getLogsForTag("VPN__").size());
    }

    @Test
    public void boundThirdPartyIdLogsIn() throws Exception {
        // The qq openId is bound to the account on the server before launch, so the icon login
        // succeeds.
        Campus.call("BingThirdId", "account", account, "password", Utils.encryptionPassword("pw1"),
                "type", "qq", "openId", "qq-" + account).close();
        XT_LoginActivity a = launch(null);
        thirdParty(a, R.id.login_icon_qq, "qq-" + account);
        assertMain(a);
    }

    @Test
    public void unboundThirdPartyIdOffersBindingOrRegister() throws Exception {
        XT_LoginActivity a = launch(null);
        thirdParty(a, R.id.login_icon_weixin, "wx-" + account);
        // Waits for the no-binding message. The positive button starts the binding screen with the
        // unionid and isWechat extras, and the negative button starts RegisterActivity, both under
        // ACTIVITYRESETREGISTERCODE.
        Campus.await(() -> a.getString(R.string.xt_login_no_bindding)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult bind = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(XT_LoginActivity.ACTIVITYRESETREGISTERCODE, bind.requestCode);
        assertEquals("wx-" + account, bind.intent.getStringExtra("unionid"));
        assertTrue(bind.intent.getBooleanExtra("isWechat", false));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult register = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), register.intent.getComponent().getClassName());
        assertEquals(XT_LoginActivity.ACTIVITYRESETREGISTERCODE, register.requestCode);
        // 不去绑定/注册，直接用密码登录：该微信 id 绑定到此账号
        login(a, "pw1");
        Campus.await(a::isFinishing);
        // CheckThirdId with result 1 confirms on the server that the wx id is now bound.
        assertEquals(1, new JSONObject(Campus.call("CheckThirdId", "type", "wx", "openId", "wx-" + account)
                .body().string()).getInt("result"));
    }

    @Test
    public void bindingModeBindsAndReturnsOk() throws Exception {
        // Launching with a unionid extra puts the activity in binding mode. Login binds the qq id
        // and finishes with RESULT_OK, and posts no event.
        XT_LoginActivity a = launch(new Intent().putExtra("unionid", "qq2-" + account).putExtra("isWechat", false));
        login(a, "pw1");
        Campus.await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(events.isEmpty());
        assertEquals(1, new JSONObject(Campus.call("CheckThirdId", "type", "qq", "openId", "qq2-" + account)
                .body().string()).getInt("result"));
    }

    @Test
    public void findPasswordFillsTheAccount() throws Exception {
        XT_LoginActivity a = launch(null);
        a.findViewById(R.id.forgetpass_tv_id).performClick();
        IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(XT_LoginActivity.ACTIVITYRESETPASSWRODCODE, request.requestCode);
        // The find-password screen is built from the request intent and submits the account with
        // pw2. Its result, fed back, fills the account field, and a server login with pw2 then
        // returns 1.
        FindPwdActivity f = Robolectric.buildActivity(FindPwdActivity.class, request.intent).setup().get();
        fill(f, R.id.account_et_id, account, R.id.password_et_id, "pw2");
        f.findViewById(R.id.submit_btn_id).performClick();
        Campus.await(f::isFinishing);
        shadowOf(a).receiveResult(request.intent, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        assertEquals(account, ((EditText) a.findViewById(R.id.input_account_et_id)).getText().toString());
        assertEquals(1, new JSONObject(Campus.call("UserLogin", "account", account, "password",
                Utils.encryptionPassword("pw2")).body().string()).getInt("result"));
    }

    @Test
    public void registerSignsInAndContinuesTheLogin() throws Exception {
        XT_LoginActivity a = launch(null);
        a.findViewById(R.id.register_tv_id).performClick();
        IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        // Registers a new account "n" plus account. The OK result, fed back, carries the login
        // through to main, and DataLoader ends up holding the new account.
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, request.intent).setup().get();
        fill(r, R.id.account_et_id, "n" + account, R.id.password_et_id, "pw3");
        r.findViewById(R.id.submit_btn_id).performClick();
        Campus.await(r::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(r).getResultIntent());
        assertMain(a);
        assertEquals("n" + account, DataLoader.getInstance().getUsetInfoKey("account"));
    }
}

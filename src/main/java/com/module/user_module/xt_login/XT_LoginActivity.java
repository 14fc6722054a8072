/*
 * Drives the account-password login screen and its second role as a binding screen for a QQ or
 * WeChat identity. Without `unionid`/`isWechat` extras it logs in; with them it sends the typed
 * account and password together with that id to bind them. Tapping a QQ or WeChat icon authorizes
 * through the UMeng SDK, then asks the server whether the id is bound, and a code 101 reply offers
 * to reopen this screen in binding mode for that id. Every successful login ends in
 * `loginSucceed`, which either leaves directly or first runs up to three VPN token
 * authentications. `wechatLogin` selects which of `mUid` and `mAccessToken` every step reads.
 */
package com.module.user_module.xt_login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.base.BaseActivity;
import com.common.helper.UIHelper;
import com.common.http.DataLoader;
import com.common.http.HttpError;
import com.common.http.TaskType;
import com.common.util.LogUtil;
import com.common.util.ToastUtils;
import com.common.util.Utils;
import com.frame_module.model.EventMessage;
import com.frame_module.model.SharedPreferenceHandler;
import com.garsadex.sdk.SFMobileSecuritySDK;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zc.hbzy.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 登录注册界面
 */

public class XT_LoginActivity extends BaseActivity {

    /**
     * Request code for the reset-password screen; a RESULT_OK reply carries an `account` extra
     * that is copied into the account field.
     */
    public static final int ACTIVITYRESETPASSWRODCODE = 2101;// 修改密码
    /**
     * Request code used when this screen opens a copy of itself in binding mode; a RESULT_OK reply
     * means the bind succeeded and this instance runs `loginSucceed`.
     */
    public static final int ACTIVITYRESETREGISTERCODE = 2102;// 注册/第三方绑定
    /**
     * True for plain login and false when a third-party id arrived in the intent; set once in
     * `onCreate` and used to pick the layout texts and the empty-account message.
     */
    private boolean loginMode = true;
    private EditText accountView, passwordView;
    /**
     * Static, so the count is shared by every instance; `loginSucceed` resets it to 0 before each
     * VPN authentication run.
     */
    private static int authAPNCount = 0;// 认证VPN次数
    private IWXAPI api;
    AppCompatCheckBox mCbAgree;

    /**
     * `mUid` holds the WeChat `unionid` and `mAccessToken` holds the QQ one, whether they come
     * from the intent or from `umAuthListener`.
     */
    private String mUid;
    private String mAccessToken;

    /**
     * 启动第三方绑定
     */
    public static void startActivity(Context context, String id, boolean isWechat) {
        // The id is read back in `onCreate`; `isWechat` decides whether it lands in `mUid` or
        // `mAccessToken`.
        Intent intent = new Intent(context, XT_LoginActivity.class);
        intent.putExtra("unionid", id);
        intent.putExtra("isWechat", isWechat);
        ((Activity) context).startActivityForResult(intent, ACTIVITYRESETREGISTERCODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras must be present; otherwise neither id is set, `wechatLogin` stays false, and
        // the screen opens in login mode.
        if (getIntent() != null && getIntent().hasExtra("unionid") && getIntent().hasExtra("isWechat")) {
            String result = getIntent().getStringExtra("unionid");
            wechatLogin = getIntent().getBooleanExtra("isWechat", false);
            if (wechatLogin) {
                this.mUid = result;
            } else {
                this.mAccessToken = result;
            }
        }
        // Example: extras `unionid="abc"`, `isWechat=true` set `mUid="abc"`, so the emptiness test
        // fails and `loginMode` becomes false (binding mode).
        loginMode = TextUtils.isEmpty(wechatLogin ? mUid : mAccessToken);
        // The WeChat API object is created and registered with the same app id string on every
        // creation of the screen.
        api = WXAPIFactory.createWXAPI(XT_LoginActivity.this, "YOUR_WEIXIN_APP_ID", true);
        api.registerApp("YOUR_WEIXIN_APP_ID");
        setContentView(R.layout.activity_xt_login);
        accountView = findViewById(R.id.input_account_et_id);
        passwordView = findViewById(R.id.input_password_et_id);
        findViewById(R.id.close_login_id).setOnClickListener(viewClickListener);
        findViewById(R.id.login_btn_tv).setOnClickListener(viewClickListener);
        // Only login mode wires register, forgot-password and the QQ/WeChat icons; binding mode
        // hides register and forgot-password and retitles the screen and button.
        if (loginMode) {
            findViewById(R.id.bottom_view_ly_id).setVisibility(View.GONE);// 底部隐藏
            findViewById(R.id.register_tv_id).setOnClickListener(viewClickListener);
            findViewById(R.id.forgetpass_tv_id).setOnClickListener(viewClickListener);
            findViewById(R.id.login_icon_qq).setOnClickListener(viewClickListener);
            findViewById(R.id.login_icon_weixin).setOnClickListener(viewClickListener);

            accountView.setHint(getResources().getString(R.string.login_account_hint));
        } else {
            findViewById(R.id.bottom_view_ly_id).setVisibility(View.GONE);// 底部隐藏
            findViewById(R.id.register_tv_id).setVisibility(View.GONE);
            findViewById(R.id.forgetpass_tv_id).setVisibility(View.GONE);

            accountView.setHint(getResources().getString(R.string.login_account_hint2));
            ((TextView) findViewById(R.id.xt_login_title_tv)).setText(R.string.xt_login_binding_title);
            ((TextView) findViewById(R.id.xt_login_subtitle_tv)).setText(R.string.xt_login_binding_subtitle);
            ((TextView) findViewById(R.id.login_btn_tv)).setText(R.string.xt_login_binding_title);
        }
        // The agreement box starts from the stored privacy-read flag, and both `login()` and the
        // third-party icons refuse to go on while it is unchecked.
        mCbAgree = findViewById(R.id.cb_agree);
        mCbAgree.setChecked(SharedPreferenceHandler.getReadPrivacy(context));
        UIHelper.setUserAgreement(XT_LoginActivity.this, findViewById(R.id.tv_user_agreement), mCbAgree);
    }

    /**
     * 点击事件
     */
    private View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Handles the close button, forgot password, register, the login/bind button, and the
            // two third-party icons, which share one branch.
            switch (v.getId()) {
                case R.id.close_login_id:
                    XT_LoginActivity.this.finish();
                    // Plays the same slide animation that `toMain` uses when the screen closes.
                    XT_LoginActivity.this.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                    break;
                case R.id.forgetpass_tv_id:
                    FindPwdActivity.StartAct(XT_LoginActivity.this);
                    break;
                case R.id.register_tv_id:
                    RegisterActivity.StartAct(XT_LoginActivity.this);
                    break;
                case R.id.login_btn_tv:
                    login();
                    break;

                case R.id.login_icon_qq:
                case R.id.login_icon_weixin:
                    // As in login(), nothing goes on until the agreement box is checked.
                    if (!mCbAgree.isChecked()) {
                        ToastUtils.showShort(R.string.privacy_register_tip3);
                        break;
                    }
                    //授权
                    UMShareConfig config = new UMShareConfig();
                    // Requires authorization when user info is fetched; the config is set on the
                    // shared UMeng instance before `getPlatformInfo` runs.
                    config.isNeedAuthOnGetUserInfo(true);
                    UMShareAPI.get(XT_LoginActivity.this).setShareConfig(config);
                    // An id already known from the intent or an earlier authorization skips the
                    // SDK and goes straight to the bound-id check; otherwise `umAuthListener`
                    // receives the id.
                    if (v.getId() == R.id.login_icon_qq) {
                        if (TextUtils.isEmpty(mAccessToken)) {
                            UMShareAPI.get(XT_LoginActivity.this).getPlatformInfo(XT_LoginActivity.this, SHARE_MEDIA.QQ, umAuthListener);
                        } else {
                            wechatLogin = false;
                            thirdLogin();
                        }
                    } else {
                        if (TextUtils.isEmpty(mUid)) {
                            UMShareAPI.get(XT_LoginActivity.this).getPlatformInfo(XT_LoginActivity.this, SHARE_MEDIA.WEIXIN, umAuthListener);
                        } else {
                            wechatLogin = true;
                            thirdLogin();
                        }
                    }
                    break;
            }

        }
    };

    /**
     * 登录
     */
    private void login() {
        // Order of checks: agreement, then an empty trimmed account, then an empty trimmed
        // password; each failure shows one message and sends nothing.
        if (!mCbAgree.isChecked()) {
            ToastUtils.showShort(R.string.privacy_register_tip3);
            return;
        }
        String account = accountView.getText().toString().trim();
        String password = passwordView.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            if (loginMode) {
                Toast.makeText(XT_LoginActivity.this, R.string.login_account_null, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(XT_LoginActivity.this, R.string.login_account_null2, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(XT_LoginActivity.this, R.string.login_password_null, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            Map<String, Object> data = new HashMap<>();
            data.put("account", account);
            String encryptPass = Utils.encryptionPassword(password);
            // The `password` key is only added when the encrypted text is non-empty.
            if (encryptPass.length() > 0) {
                data.put("password", encryptPass);
            }

            // An account that `Utils.isMobileNO` accepts is sent with sign "3"; any other account,
            // such as a username, is sent with "2".
            data.put("sign", Utils.isMobileNO(account) ? "3" : "2");// 3手机号登录
            // After a QQ or WeChat authorization on this screen the id stays set, so a later tap
            // on this button binds the account to that id instead of plain login.
            String result = wechatLogin ? mUid : mAccessToken;
            if (TextUtils.isEmpty(result)) {
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserLogin,
                        data, this);
            } else {
                // Binding sends the same account fields plus platform type and id; on success
                // `taskFinished` returns RESULT_OK to the screen that opened this one.
                data.put("type", wechatLogin ? "wx" : "qq");
                data.put("openId", result);
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_BingThirdId,
                        data, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result goes to the superclass; a RESULT_OK with any other request
        // code is ignored here.
        if (resultCode == RESULT_OK) {
            if (requestCode == ACTIVITYRESETPASSWRODCODE) {// 修改密码
                accountView.setText(data.getStringExtra("account"));
            } else if (requestCode == ACTIVITYRESETREGISTERCODE) {// 注册完成
                loginSucceed();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Runs for every result code so that an authorization started by `getPlatformInfo` can
        // report back to `umAuthListener`.
        UMShareAPI.get(XT_LoginActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * True when WeChat is the current third-party platform; it selects `mUid` over `mAccessToken`
     * in `login`, `thirdLogin` and the binding dialog.
     */
    private boolean wechatLogin = false;

    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // The progress dialog stays up until `onComplete`, `onError` or `onCancel` removes it.
            showDialogCustom(1001);
        }


        @Override
        public void onComplete(SHARE_MEDIA plat, int action, Map<String, String> data) {
            removeDialogCustom();
            // Any platform other than WeChat is treated as QQ, storing its `unionid` entry in
            // `mAccessToken`.
            wechatLogin = plat == SHARE_MEDIA.WEIXIN;
            if (wechatLogin) {
                mUid = data.get("unionid");
            } else {
                mAccessToken = data.get("unionid");
            }
            thirdLogin();
        }


        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Errors and cancellations only close the dialog; the stored ids keep their previous
            // values.
            removeDialogCustom();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            removeDialogCustom();

        }
    };

    /**
     * 第三方检测是否被绑定
     */
    private void thirdLogin() {
        // An empty or missing id sends no request, so nothing further happens.
        String id = wechatLogin ? mUid : mAccessToken;
        if (!TextUtils.isEmpty(id)) {
            Map<String, Object> data = new HashMap<>();
            data.put("type", wechatLogin ? "wx" : "qq");
            data.put("openId", wechatLogin ? mUid : mAccessToken);
            // Success means the id is already bound and leads to `loginSucceed`; an HttpError with
            // code 101 means it is unbound and opens the binding dialog in `taskFinished`.
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CheckThirdId,
                    data, this);
        }

    }


    private void loginSucceed() {
        try {
            // The stored setting is parsed as JSON; a parse failure is caught below and falls
            // through to `toMain`.
            String setting = SharedPreferenceHandler.getSetting(XT_LoginActivity.this);
            JSONObject obj = new JSONObject(setting);
            // A true `innerNet` flag skips VPN authentication entirely.
            if (obj.optBoolean("innerNet")) {
                toMain();
            } else {
                // The dialog opened here is closed by `toMain`, which every VPN authentication
                // outcome eventually calls.
                showDialogCustom(1001);
                authAPNCount = 0;
                authAPN();
            }
        } catch (Exception e) {
            e.printStackTrace();
            toMain();
        }
    }

    private void authAPN() {
        // The listener is set again on each retry before `startPrimaryAuth`, so the SDK singleton
        // reports each attempt to a current listener.
        SFMobileSecuritySDK.getInstance().setAuthResultListener(new SFAuthResultListener() {

            @Override
            public void onAuthSuccess(SFBaseMessage sfBaseMessage) {
                LogUtil.d("VPN__", "need auth, param: 成功");
                toMain();
            }

            @Override
            public void onAuthFailed(SFAuthType sfAuthType, SFBaseMessage sfBaseMessage) {
                LogUtil.d("VPN__", "need auth, param: 失败");
                authAPNCount++;
                // Trace from 0: failures raise the count to 1 and 2 with a retry each time; the
                // third failure makes it 3, greater than 2, and the screen moves on anyway, so at
                // most three attempts are made.
                if (authAPNCount > 2) {
                    toMain();
                } else {
                    authAPN();
                }
            }

            @Override
            public void onAuthProgress(SFAuthType sfAuthType, SFBaseMessage sfBaseMessage) {
                LogUtil.d("VPN__", "need next auth, authType: " + sfAuthType.name());
            }
        });

        // The stored token is sent as the only authentication parameter.
        String authParam = "token=" + SharedPreferenceHandler.getXPSToken(context);
        SFMobileSecuritySDK.getInstance().startPrimaryAuth("webvpn.example", "/auth/custom_token", authParam);
    }

    /**
     * 跳转主页
     */
    private void toMain() {
        // The screen is leaving, so the SDK singleton no longer holds its auth listener.
        SFMobileSecuritySDK.getInstance().setAuthResultListener(null);
        // Dialog removal, finishing and the event post run on the UI thread, whichever thread
        // calls `toMain`.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeDialogCustom();
                XT_LoginActivity.this.finish();
                XT_LoginActivity.this.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                // Posted after `finish()` has been requested, so subscribers still receive the
                // event as this screen closes.
                EventBus.getDefault().post(new EventMessage(null, 2, false));
            }
        });
    }


    @Override
    public void taskStarted(TaskType taskType) {
        // Shows the progress dialog for every network task started with this screen as listener;
        // `taskFinished` removes it first thing.
        showDialogCustom(1002);
    }

    @Override
    public void taskFinished(TaskType taskType, Object data, boolean isResultValueClass) {
        removeDialogCustom();
        // A failure is either an `Error`, whose message is shown, or an `HttpError`, where only
        // code 101 gets a reply on screen.
        if (data instanceof Error) {
            Toast.makeText(XT_LoginActivity.this, ((Error) data).getMessage(), Toast.LENGTH_SHORT).show();
        } else if (data instanceof HttpError) {
            if (((HttpError) data).getCode() == 101) {//提示去注册
                new AlertDialog.Builder(XT_LoginActivity.this)
                        .setMessage(R.string.xt_login_no_bindding)
                        .setPositiveButton(R.string.xt_login_go_binding, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens a copy of this screen in binding mode with the current
                                // platform's id; its RESULT_OK comes back through
                                // `onActivityResult`.
                                startActivity(XT_LoginActivity.this, wechatLogin ? mUid : mAccessToken, wechatLogin);
                            }
                        })
                        .setNegativeButton(R.string.xt_login_go_register, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RegisterActivity.StartAct(XT_LoginActivity.this);
                            }
                        })
                        .show();
            }
        } else {
            // A successful bind closes this screen with RESULT_OK; a successful login or bound-id
            // check runs `loginSucceed`.
            if (taskType == TaskType.TaskOrMethod_BingThirdId) {
                setResult(RESULT_OK, null);
                finish();
            } else {
                loginSucceed();
            }
        }
    }

    /**
     * Cancellation leaves the screen as it is.
     */
    @Override
    public void taskIsCanceled(TaskType taskType) {

    }
}

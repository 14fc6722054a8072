/*
 * Robolectric tests for the permission, dialog, login-gate, share and soft-input helpers, run
 * against a local test server that Campus starts before each test and stops after it. Most tests
 * drive a plain FragmentActivity, while the agreement-link and soft-input tests build the real
 * login screen. Callback outcomes land in the shared results list, which each test checks in call
 * order.
 */
package com.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.frame_module.WebViewActivity;
import com.frame_module.model.SharedPreferenceHandler;
import com.module.Campus;
import com.module.user_module.xt_login.XT_LoginActivity;
import com.zc.hbzy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects permission outcomes and chosen share media in call order; JUnit makes a fresh
     * instance per test, so each test starts with an empty list.
     */
    private final List<Object> results = new ArrayList<>();
    private FragmentActivity activity;
    /**
     * Base URL returned by Campus.start; page names are appended to it directly.
     */
    private String server;

    @Before
    public void setUp() throws Exception {
        server = Campus.start();
        // setup takes the activity through create, start and resume, so dialogs and requests can
        // be issued from it.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Campus.stop();
    }

    /**
     * Records only isOK; isRefusedAll is ignored.
     */
    private final PermissionsHelper.PermissionsListener listener = new PermissionsHelper.PermissionsListener() {
        @Override
        public void verifyResult(boolean isOK, boolean isRefusedAll) {
            results.add(isOK);
        }
    };

    /** 平台对权限请求的应答 */
    private void answer(int result) {
        // Takes the permission request the helper launched and replies with the same result for
        // every permission it named.
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        // -1 is Activity.RESULT_OK.
        shadowOf(activity).receiveResult(request.intent, -1, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the work queued on the main looper by the click before the test checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void permissionsGrantedAndDenied() {
        // Expected order: true for the storage permission granted up front, then false for the
        // request answered as denied.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionsHelper.externalPermission(activity, listener);
        PermissionsHelper.verifyNeedPermissions(activity, listener);
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(List.of(true, false), results);
    }

    @Test
    public void permissionDialogsButtons() {
        PermissionsHelper.verifyQRCodeCameraPermissions(activity, listener);
        // Negative on the explanation dialog starts no request and adds nothing to results, which
        // later holds only one entry.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        PermissionsHelper.verifyQRCodeCameraPermissions(activity, listener);
        // Positive leads on to the platform request, which is answered as granted.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of(true), results);

        PermissionsHelper.alertPhoneSetting(activity);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        // The settings dialog shows the phone permission tip; positive opens this app's details
        // screen in system settings and finishes the activity.
        assertEquals(activity.getString(R.string.permission_phone_tip), shadowOf(settings).getMessage());
        click(settings, AlertDialog.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals(app.getPackageName(), intent.getData().getSchemeSpecificPart());
        assertTrue(activity.isFinishing());
        // A fresh activity is used because the first one is already finishing; negative finishes
        // it too.
        FragmentActivity other = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PermissionsHelper.alertPhoneSetting(other);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(other.isFinishing());
    }

    /** 登录界面的协议文字中两个链接点击后打开的界面 */
    private List<Intent> clickAgreementLinks() {
        XT_LoginActivity login = Robolectric.buildActivity(XT_LoginActivity.class).setup().get();
        TextView tv = login.findViewById(R.id.tv_user_agreement);
        Spanned text = (Spanned) tv.getText();
        List<Intent> started = new ArrayList<>();
        // Each span's click may start one activity; getNextStartedActivity gives null when none
        // was started, which the empty-settings case relies on.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            span.onClick(tv);
            started.add(shadowOf(login).getNextStartedActivity());
        }
        // The agreement text carries exactly two links.
        assertEquals(2, started.size());
        return started;
    }

    @Test
    public void agreementLinksOpenWebViewOrToast() {
        // Settings JSON points both links at pages on the local server.
        SharedPreferenceHandler.saveSetting(app, "{\"privacy_url\":\"" + server + "privacy.html\",\"user_agreement_url\":\""
                + server + "agreement.html\"}");
        HashSet<String> urls = new HashSet<>();
        for (Intent intent : clickAgreementLinks()) {
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            urls.add(intent.getStringExtra("url"));
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            // The first child of WebViewActivity's content view is expected to be its WebView.
            WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
            // The page loaded must be the url extra the screen was started with.
            assertEquals(intent.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
        }
        assertEquals(new HashSet<>(List.of(server + "privacy.html", server + "agreement.html")), urls);

        // With no URLs configured, neither link opens a screen, and a toast shows the
        // credit_building text instead.
        SharedPreferenceHandler.saveSetting(app, "{}");
        for (Intent intent : clickAgreementLinks()) {
            assertNull(intent);
        }
        assertEquals(app.getString(R.string.credit_building), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginGateOpensLoginWhenLoggedOut() {
        // When logged out, checkLogin returns false and opens the login screen from the given
        // activity.
        assertFalse(UIHelper.checkLogin(activity));
        assertEquals(XT_LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, which is asserted
        // below.
        UIHelper.loadNeedLogin(app, true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(XT_LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void shareBoardCustomButtonsReachTheListener() {
        ShareItem item = new ShareItem(ShareItem.ShareType.Share_Post, "t", "c", null);
        // Board entries 2 and 3 are the custom buttons; they reach the listener as FAVORITE and
        // FRIEND, in that order.
        for (int entry = 2; entry < 4; entry++) {
            ShareHander.openShare(activity, item, new ShareHander.ShareListener() {
                @Override
                public void onResult(ShareHander.CustomMedia media) {
                    results.add(media);
                }
            }).openSharboard();
            // The board is an item-list dialog, so the click goes through the dialog's shadow.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        }
        assertEquals(List.of(ShareHander.CustomMedia.FAVORITE, ShareHander.CustomMedia.FRIEND), results);
    }

    @Test
    public void platformShareToastsAndReports() throws Exception {
        // A unique account per run keeps registration from clashing with an existing account on
        // the server.
        String account = "s" + System.nanoTime();
        Campus.call("UserRegister", "account", account, "password", "p").close();
        Response login = Campus.call("UserLogin", "account", account, "password", "p");
        // Saving the token makes the share report go out as this logged-in user.
        SharedPreferenceHandler.saveXPSToken(app, login.header("XPS-UserToken"));
        login.close();
        ShareItem item = new ShareItem(ShareItem.ShareType.Share_Infomation, "t", "c", null);
        item.setResource("news", "12");
        ShareHander.openShare(activity, item, null).openSharboard();
        // Item 0 is the platform share, which sends an ACTION_SEND intent with the item URL in its
        // text.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(item.getUrl()));
        assertEquals(app.getString(R.string.share_succeed), ShadowToast.getTextOfLatestToast());
        // The report finishes asynchronously, so Campus.await polls until the httpTask log shows a
        // response with shareCount 1.
        Campus.await(() -> ShadowLog.getLogsForTag("httpTask").stream().anyMatch(l -> l.msg.contains("\"shareCount\":1")));
    }

    @Test
    public void softInputHeightIsTheFrameGapLessTheNavigationBar() {
        XT_LoginActivity login = Robolectric.buildActivity(XT_LoginActivity.class).setup().get();
        login.findViewById(R.id.input_password_et_id).requestFocus();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        int height = ShadowDisplay.getDefaultDisplay().getHeight();
        try {
            assertEquals(0, UIHelper.getSupportSoftInputHeight(login));
            // Shrinking both the usable and the real display height by 300 px leaves a 300 px gap,
            // reported in full.
            display.setHeight(height - 300);
            display.setRealHeight(height - 300);
            assertEquals(300, UIHelper.getSupportSoftInputHeight(login));
            // A 96 px gap with the real height unchanged is taken as the navigation bar and gives
            // 0.
            display.setHeight(height - 96);
            display.setRealHeight(height);
            assertEquals(0, UIHelper.getSupportSoftInputHeight(login));
        } finally {
            // The finally block puts the display back even when an assertion fails.
            display.setHeight(height);
            display.setRealHeight(height);
        }
    }
}

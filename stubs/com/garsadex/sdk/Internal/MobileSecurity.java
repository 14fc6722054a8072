/*
 * STAND-IN for the SDK core behind SFMobileSecurity and SFMobileSecuritySDK. The real core is a VPN
 * client of a VPN gateway (sign-in, tunnel, policy and logs from the gateway), which can't be had
 * here. This stand-in reaches no gateway: it keeps what it is given (context, options, white lists,
 * listeners) per instance, answers from it and calls the listeners it holds.
 *
 * Callbacks are posted to the main looper (Robolectric tests: shadowOf(getMainLooper()).idle()).
 * Auth outcomes come from the input:
 * - startPrimaryAuth(a, b, authParam): the third argument is a query string (anything up to a '?'
 *   is skipped). It fails (onAuthFailed(AUTH_TYPE_PRIMARY, ..)) when its "token" is missing, empty
 *   or "null", else reaches onAuthSuccess; XT_LoginActivity passes "token=" + the saved XPS token.
 * - startPasswordAuth and startCertAuth fail on an empty argument, startDingTalkAuth on an empty
 *   appInfo, doSecondaryAuth on empty params.
 * - A success allows startTicketAuth until logout().
 */
package com.garsadex.sdk.Internal;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFLineResultListener;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFRaiseAuthorListener;
import com.garsadex.sdk.base.SFRegetRandCodeListener;
import com.garsadex.sdk.base.SFRegetSmsListener;
import com.garsadex.sdk.base.SFResetPasswordListener;
import com.garsadex.sdk.base.SFSDKExtras;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.base.SFSDKOptions;
import com.garsadex.sdk.base.SFTcpServerDisconnectListener;
import com.garsadex.sdk.base.SFUpdatePolicyErrorCode;
import com.garsadex.sdk.base.SFUploadLogListner;
import com.garsadex.sdk.base.SFVersionListener;
import com.garsadex.sdk.utils.SFLogN;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class MobileSecurity {
    private static final String TAG = "MobileSecurity";
    private static final String SDK_VERSION = "1.0-standin";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<SFSDKOptions, String> options = new EnumMap<>(SFSDKOptions.class);
    private final Set<SFLogoutListener> logoutListeners = new CopyOnWriteArraySet<>();
    private final Set<SFTcpServerDisconnectListener> tcpListeners = new CopyOnWriteArraySet<>();
    private final Set<SFVersionListener> versionListeners = new CopyOnWriteArraySet<>();
    private Context context;
    private SFAuthResultListener authListener;
    private SFAuthStatus status = SFAuthStatus.NONE;
    private boolean ticket;
    private String[] whiteApps;
    private String[] whiteSigns;
    private String selectLineUrl;
    private String versionConf = "";
    private boolean debugLog;

    protected MobileSecurity() {
    }

    private Context ctx() {
        return context != null ? context : GarsadexCore.getContext();
    }

    private static SFBaseMessage msg(boolean ok, String text) {
        return new SFBaseMessage(ok ? SFBaseMessage.SUCCESS : SFBaseMessage.FAILED, text);
    }

    private void log(String text) {
        if (debugLog) {
            SFLogN.debug(TAG, text);
        }
    }

    public void initSDK(Context context, SFSDKMode mode, int socketMode, Map<SFSDKExtras, String> extraParameters) {
        this.context = context.getApplicationContext();
        log("initSDK mode=" + mode + " socketMode=" + socketMode);
    }

    public void setSDKOptions(SFSDKOptions key, String value) {
        options.put(key, value);
    }

    public String getOptions(SFSDKOptions key) {
        return options.get(key);
    }

    public void setAuthResultListener(SFAuthResultListener listener) {
        authListener = listener;
    }

    /** Ends an auth attempt of the given type: success when ok, else failure. */
    private void finishAuth(final SFAuthType type, final boolean ok) {
        final SFAuthResultListener listener = authListener;
        status = ok ? SFAuthStatus.AUTH_OK : SFAuthStatus.NONE;
        ticket |= ok;
        log(type + " auth: " + (ok ? "success" : "failed"));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (ok) {
                    listener.onAuthSuccess(msg(true, "auth success"));
                } else {
                    listener.onAuthFailed(type, msg(false, type + " auth failed"));
                }
            }
        });
    }

    public void startPasswordAuth(String username, String password, String vpnUrl) {
        finishAuth(SFAuthType.AUTH_TYPE_PASSWORD,
                !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(vpnUrl));
    }

    public void startCertAuth(String pkcs12File, String password, String vpnUrl) {
        finishAuth(SFAuthType.AUTH_TYPE_CERTIFICATE,
                !TextUtils.isEmpty(pkcs12File) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(vpnUrl));
    }

    public void startDingTalkAuth(String nsUrl, String appInfo) {
        finishAuth(SFAuthType.AUTH_TYPE_DINGTALK, !TextUtils.isEmpty(appInfo));
    }

    public void startPrimaryAuth(String username, String password, String vpnUrl) {
        String query = vpnUrl == null ? "" : vpnUrl.substring(vpnUrl.indexOf('?') + 1);
        String token = Uri.parse("?" + query).getQueryParameter("token");
        finishAuth(SFAuthType.AUTH_TYPE_PRIMARY, !TextUtils.isEmpty(token) && !"null".equals(token));
    }

    public void doSecondaryAuth(SFAuthType type, Map<String, String> params) {
        finishAuth(type, params != null && !params.isEmpty());
    }

    public boolean supportTicketAuth() {
        return ticket;
    }

    public boolean startTicketAuth() {
        if (ticket) {
            finishAuth(SFAuthType.AUTH_TYPE_TICKET, true);
        }
        return ticket;
    }

    public void cancelAuth() {
    }

    public void logout() {
        status = SFAuthStatus.NONE;
        ticket = false;
        for (final SFLogoutListener listener : logoutListeners) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLogout(msg(true, "logout"));
                }
            });
        }
    }

    public void registerLogoutListener(SFLogoutListener listener) {
        if (listener != null) {
            logoutListeners.add(listener);
        }
    }

    public void unregisterLogoutListener(SFLogoutListener listener) {
        logoutListeners.remove(listener);
    }

    public void clearLogoutListeners() {
        logoutListeners.clear();
    }

    public SFAuthStatus getAuthStatus() {
        return status;
    }

    public boolean isSecureAppForCurrentHostApp() {
        return ctx() != null && isSubApp(ctx());
    }

    public void setWhiteAppList(String[] appPkgList, String[] appSignList) {
        whiteApps = appPkgList;
        whiteSigns = appSignList;
    }

    public String[] getWhiteAppList() {
        return whiteApps;
    }

    public String[] getWhiteSignatureList() {
        return whiteSigns;
    }

    /** An existing policy file becomes the config version (its name). */
    public SFUpdatePolicyErrorCode updatePolicy(String zipFileName) {
        if (zipFileName == null || !new File(zipFileName).isFile()) {
            return SFUpdatePolicyErrorCode.FILE_NOT_EXIST;
        }
        final String old = versionConf;
        final String now = new File(zipFileName).getName();
        versionConf = now;
        for (final SFVersionListener listener : versionListeners) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onVersionChanged(old, now);
                }
            });
        }
        return SFUpdatePolicyErrorCode.SUCCESS;
    }

    public boolean setNetworkWhitelist(String netWhitelist) {
        log("network whitelist: " + netWhitelist);
        return !TextUtils.isEmpty(netWhitelist);
    }

    public void enableDebugLog(boolean enable) {
        debugLog = enable;
    }

    /** No SDK logs are written here, so there is nothing to pack. */
    public String packLog(String fullPathfile) {
        return null;
    }

    public String getSDKLogDir() {
        return new File(ctx().getFilesDir(), "sdklog").getAbsolutePath();
    }

    public void uploadLogReport(final SFUploadLogListner listner) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listner.onUploadLog(msg(false, "no gateway"));
            }
        });
    }

    public void resetPassword(String oldPsw, String newPsw, final SFResetPasswordListener listener) {
        final boolean ok = allowResetPassword() && !TextUtils.isEmpty(newPsw);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResetPassword(msg(ok, ok ? "password changed" : "not changed"));
            }
        });
    }

    public boolean allowResetPassword() {
        return status == SFAuthStatus.AUTH_OK;
    }

    public void regetSmsCode(final SFRegetSmsListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRegetSmsCode(msg(true, "sms code sent"));
            }
        });
    }

    public void regetRandCode(final SFRegetRandCodeListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRegetRandCode(msg(true, "rand code renewed"));
            }
        });
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /** Closes the tunnel and tells the disconnect listeners. */
    public void close() {
        status = SFAuthStatus.NONE;
        for (final SFTcpServerDisconnectListener listener : tcpListeners) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onTcpServerDisconnected(msg(true, "closed"));
                }
            });
        }
    }

    public void startSelectLine(String okUrl, final SFLineResultListener listener) {
        selectLineUrl = okUrl;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSelectLine(msg(true, "line selected"));
            }
        });
    }

    public String getSelectLineUrl() {
        return selectLineUrl;
    }

    public void registerTcpServerDisconnectedListener(SFTcpServerDisconnectListener listener) {
        if (listener != null) {
            tcpListeners.add(listener);
        }
    }

    public void unregisterTcpServerDisconnectedListener(SFTcpServerDisconnectListener listener) {
        tcpListeners.remove(listener);
    }

    public String getVersionConf() {
        return versionConf;
    }

    public void registerVersionChangedListener(SFVersionListener versionListener) {
        if (versionListener != null) {
            versionListeners.add(versionListener);
        }
    }

    public void unregisterVersionChangedListener(SFVersionListener versionListener) {
        versionListeners.remove(versionListener);
    }

    public void executeAction(String dispatchMessage) {
        log("action: " + dispatchMessage);
    }

    public void raiseAuthor(final SFRaiseAuthorListener listener) {
        final boolean ok = status == SFAuthStatus.AUTH_OK;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRaiseAuthor(msg(ok, ok ? "authorized" : "not online"));
            }
        });
    }

    /** A sub app is one whose package is in the white app list. */
    public boolean isSubApp(Context ctx) {
        if (whiteApps != null) {
            for (String pkg : whiteApps) {
                if (ctx.getPackageName().equals(pkg)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isMainProcess(Context context) {
        return context.getPackageName().equals(Application.getProcessName());
    }

    /** The native VPN process of the real core exits here; this stand-in only closes. */
    public void nativeExit() {
        close();
    }

    private boolean option(SFSDKOptions key) {
        String value = options.get(key);
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public boolean isAutoLoginEnabled() {
        return option(SFSDKOptions.AUTO_LOGIN);
    }

    public boolean isSavePwdEnabled() {
        return option(SFSDKOptions.SAVE_PASSWORD);
    }

    public String getAworkName() {
        return ctx().getApplicationInfo().loadLabel(ctx().getPackageManager()).toString();
    }

    /** Options set through setSDKOptions, looked up by their name. */
    public String getInternalConf(String key) {
        for (Map.Entry<SFSDKOptions, String> entry : options.entrySet()) {
            if (entry.getKey().name().equals(key)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public boolean isRunOnEmulator() {
        return false;
    }

    public boolean isKeyguardSecure() {
        KeyguardManager km = (KeyguardManager) ctx().getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardSecure();
    }

    public boolean isDeviceRooted() {
        return false;
    }

    public void clearApplicationData() {
    }

    public boolean isNeedMigrateData(Context ctx) {
        return false;
    }

    public void doMigrateSandBoxData(Context ctx) {
    }
}

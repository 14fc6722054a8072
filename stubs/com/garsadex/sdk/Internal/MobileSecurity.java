/*
 * STAND-IN for the SDK core behind SFMobileSecurity and SFMobileSecuritySDK. The real core is a VPN
 * client of a VPN gateway (sign-in, tunnel, policy and logs from the gateway), which can't be had
 * here. This stand-in reaches no gateway: it keeps what it is given (context, options, white lists,
 * listeners) per instance and answers from it, and computes every outcome from its input.
 *
 * Callbacks are posted to the main looper (Robolectric tests: shadowOf(getMainLooper()).idle()).
 * Auth rules:
 * - startPrimaryAuth(a, b, authParam): the third argument is a query string ("token=..&next=..",
 *   anything up to a '?' is skipped). It fails (onAuthFailed(AUTH_TYPE_PRIMARY, ..)) when its token
 *   is missing, empty or "null"; XT_LoginActivity passes "token=" + the saved XPS token, so no saved
 *   token drives its retry path and a saved token reaches onAuthSuccess. With next=<SFAuthType name>
 *   it reports onAuthProgress(that type) and waits for doSecondaryAuth(that type, non-empty params).
 * - startPasswordAuth fails on an empty username, password or VPN URL; startCertAuth when the
 *   PKCS#12 file does not open with the password; startDingTalkAuth on an empty appInfo.
 * - A success leaves a ticket: startTicketAuth succeeds after close() until logout().
 */
package com.garsadex.sdk.Internal;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;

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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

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
    private SFAuthType pendingType;
    private String ticket;
    private String password;
    private String[] whiteApps;
    private String[] whiteSigns;
    private String networkWhitelist;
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

    /** Ends an auth attempt: null error means success, else failure of the given type. */
    private void finishAuth(final SFAuthType type, String user, String pwd, final String error) {
        final SFAuthResultListener listener = authListener;
        pendingType = null;
        if (error == null) {
            status = SFAuthStatus.AUTH_OK;
            ticket = user;
            password = pwd;
        } else {
            status = SFAuthStatus.NONE;
        }
        log(type + " auth: " + (error == null ? "success" : error));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (error == null) {
                    listener.onAuthSuccess(msg(true, "auth success"));
                } else {
                    listener.onAuthFailed(type, msg(false, error));
                }
            }
        });
    }

    public void startPasswordAuth(String username, String password, String vpnUrl) {
        boolean ok = !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(vpnUrl);
        finishAuth(SFAuthType.AUTH_TYPE_PASSWORD, username, password, ok ? null : "username, password and vpn url are required");
    }

    public void startCertAuth(String pkcs12File, String password, String vpnUrl) {
        String error = null;
        try (InputStream in = new FileInputStream(pkcs12File)) {
            KeyStore.getInstance("PKCS12").load(in, password == null ? null : password.toCharArray());
        } catch (Exception e) {
            error = "certificate not loaded: " + e.getMessage();
        }
        finishAuth(SFAuthType.AUTH_TYPE_CERTIFICATE, pkcs12File, password, error);
    }

    public void startDingTalkAuth(String nsUrl, String appInfo) {
        finishAuth(SFAuthType.AUTH_TYPE_DINGTALK, appInfo, null, TextUtils.isEmpty(appInfo) ? "appInfo is empty" : null);
    }

    public void startPrimaryAuth(String username, String password, String vpnUrl) {
        String query = vpnUrl == null ? "" : vpnUrl.substring(vpnUrl.indexOf('?') + 1);
        Uri uri = Uri.parse("?" + query);
        final String token = uri.getQueryParameter("token");
        if (TextUtils.isEmpty(token) || "null".equals(token)) {
            finishAuth(SFAuthType.AUTH_TYPE_PRIMARY, null, null, "no token in auth parameter");
            return;
        }
        String next = uri.getQueryParameter("next");
        if (TextUtils.isEmpty(next)) {
            finishAuth(SFAuthType.AUTH_TYPE_PRIMARY, token, null, null);
            return;
        }
        final SFAuthType type = SFAuthType.valueOf(next);
        final SFAuthResultListener listener = authListener;
        status = SFAuthStatus.AUTHING;
        pendingType = type;
        ticket = token;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAuthProgress(type, msg(true, "next auth: " + type));
                }
            }
        });
    }

    public void doSecondaryAuth(SFAuthType type, Map<String, String> params) {
        if (status != SFAuthStatus.AUTHING || type != pendingType) {
            finishAuth(type, null, null, "no " + type + " auth pending");
            return;
        }
        boolean ok = params != null && !params.isEmpty() && !params.containsValue(null) && !params.containsValue("");
        finishAuth(type, ok ? ticket : null, null, ok ? null : "empty " + type + " parameters");
    }

    public boolean supportTicketAuth() {
        return ticket != null && status != SFAuthStatus.AUTHING;
    }

    public boolean startTicketAuth() {
        if (!supportTicketAuth()) {
            return false;
        }
        finishAuth(SFAuthType.AUTH_TYPE_TICKET, ticket, password, null);
        return true;
    }

    public void cancelAuth() {
        if (status == SFAuthStatus.AUTHING) {
            status = SFAuthStatus.NONE;
            pendingType = null;
            ticket = null;
        }
    }

    public void logout() {
        boolean wasOnline = status == SFAuthStatus.AUTH_OK;
        status = SFAuthStatus.NONE;
        pendingType = null;
        ticket = null;
        password = null;
        if (wasOnline) {
            for (final SFLogoutListener listener : logoutListeners) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLogout(msg(true, "logout"));
                    }
                });
            }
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

    /** Opens the policy zip; on success its file name becomes the config version. */
    public SFUpdatePolicyErrorCode updatePolicy(String zipFileName) {
        File file = zipFileName == null ? null : new File(zipFileName);
        if (file == null || !file.isFile()) {
            return SFUpdatePolicyErrorCode.FILE_NOT_EXIST;
        }
        try (ZipFile zip = new ZipFile(file)) {
            log("policy entries: " + zip.size());
        } catch (Exception e) {
            return SFUpdatePolicyErrorCode.FILE_INVALID;
        }
        final String old = versionConf;
        final String now = file.getName();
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
        if (TextUtils.isEmpty(netWhitelist)) {
            return false;
        }
        networkWhitelist = netWhitelist;
        log("network whitelist: " + networkWhitelist);
        return true;
    }

    public void enableDebugLog(boolean enable) {
        debugLog = enable;
    }

    /** Zips the files of the SDK log dir into fullPathfile; returns its path, or null on failure. */
    public String packLog(String fullPathfile) {
        File[] logs = new File(getSDKLogDir()).listFiles();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(fullPathfile))) {
            for (File log : logs == null ? new File[0] : logs) {
                out.putNextEntry(new ZipEntry(log.getName()));
                try (InputStream in = new FileInputStream(log)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
                out.closeEntry();
            }
            return fullPathfile;
        } catch (Exception e) {
            SFLogN.error(TAG, "pack log fail", e);
            return null;
        }
    }

    public String getSDKLogDir() {
        File dir = new File(ctx().getFilesDir(), "sdklog");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** No gateway here: when online, the log is packed into the cache dir and that path reported. */
    public void uploadLogReport(final SFUploadLogListner listner) {
        final String path = status == SFAuthStatus.AUTH_OK
                ? packLog(new File(ctx().getCacheDir(), "sdklog.zip").getAbsolutePath()) : null;
        post(listner == null ? null : new Runnable() {
            @Override
            public void run() {
                listner.onUploadLog(msg(path != null, path != null ? path : "not online"));
            }
        });
    }

    private void post(Runnable r) {
        if (r != null) {
            handler.post(r);
        }
    }

    public void resetPassword(String oldPsw, final String newPsw, final SFResetPasswordListener listener) {
        final String error = !allowResetPassword() ? "not online"
                : password == null || !password.equals(oldPsw) ? "old password is wrong"
                : TextUtils.isEmpty(newPsw) || newPsw.equals(oldPsw) ? "new password is invalid" : null;
        if (error == null) {
            password = newPsw;
        }
        post(listener == null ? null : new Runnable() {
            @Override
            public void run() {
                listener.onResetPassword(msg(error == null, error == null ? "password changed" : error));
            }
        });
    }

    public boolean allowResetPassword() {
        return status == SFAuthStatus.AUTH_OK;
    }

    public void regetSmsCode(final SFRegetSmsListener listener) {
        final boolean ok = pendingType == SFAuthType.AUTH_TYPE_SMS;
        post(listener == null ? null : new Runnable() {
            @Override
            public void run() {
                listener.onRegetSmsCode(msg(ok, ok ? "sms code sent" : "no sms auth pending"));
            }
        });
    }

    public void regetRandCode(final SFRegetRandCodeListener listener) {
        final boolean ok = pendingType == SFAuthType.AUTH_TYPE_RAND_CODE;
        post(listener == null ? null : new Runnable() {
            @Override
            public void run() {
                listener.onRegetRandCode(msg(ok, ok ? "rand code renewed" : "no rand code auth pending"));
            }
        });
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /** Closes the tunnel and tells the disconnect listeners; the ticket stays for startTicketAuth. */
    public void close() {
        boolean wasOnline = status == SFAuthStatus.AUTH_OK;
        status = SFAuthStatus.NONE;
        pendingType = null;
        if (wasOnline) {
            for (final SFTcpServerDisconnectListener listener : tcpListeners) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTcpServerDisconnected(msg(true, "closed"));
                    }
                });
            }
        }
    }

    /** A line is usable when it is a network URL; it then becomes the selected line. */
    public void startSelectLine(String okUrl, final SFLineResultListener listener) {
        final boolean ok = URLUtil.isNetworkUrl(okUrl);
        if (ok) {
            selectLineUrl = okUrl;
        }
        post(listener == null ? null : new Runnable() {
            @Override
            public void run() {
                listener.onSelectLine(msg(ok, ok ? "line selected" : "invalid line url"));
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

    /** Dispatch messages understood here: "logout" and "close"; others are logged. */
    public void executeAction(String dispatchMessage) {
        if ("logout".equals(dispatchMessage)) {
            logout();
        } else if ("close".equals(dispatchMessage)) {
            close();
        } else {
            SFLogN.warn(TAG, "unknown action: " + dispatchMessage);
        }
    }

    public void raiseAuthor(final SFRaiseAuthorListener listener) {
        final boolean ok = status == SFAuthStatus.AUTH_OK;
        post(listener == null ? null : new Runnable() {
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
        return Build.FINGERPRINT.contains("generic") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu") || Build.PRODUCT.contains("sdk");
    }

    public boolean isKeyguardSecure() {
        KeyguardManager km = (KeyguardManager) ctx().getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardSecure();
    }

    public boolean isDeviceRooted() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public void clearApplicationData() {
        ((ActivityManager) ctx().getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
    }

    private static File legacyDir(Context ctx) {
        return new File(ctx.getFilesDir(), "sandbox_legacy");
    }

    /** Sandbox data of an older layout lies in files/sandbox_legacy and moves to files/sandbox. */
    public boolean isNeedMigrateData(Context ctx) {
        String[] names = legacyDir(ctx).list();
        return names != null && names.length > 0;
    }

    public void doMigrateSandBoxData(Context ctx) {
        File target = new File(ctx.getFilesDir(), "sandbox");
        target.mkdirs();
        File[] files = legacyDir(ctx).listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (!file.renameTo(new File(target, file.getName()))) {
                SFLogN.error(TAG, "migrate fail: " + file);
            }
        }
    }
}

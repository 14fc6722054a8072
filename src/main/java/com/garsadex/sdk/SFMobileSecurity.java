/*
 * Provides one shared SFMobileSecurity object whose instance methods all override MobileSecurity
 * and forward their arguments unchanged to the superclass method, returning its result where there
 * is one. Callers get the object through getInstance, which reads it from a nested holder class,
 * so it is created lazily on first use. Apart from the lock taken by setNetworkWhitelist, the
 * class keeps no state and adds no checks or call order of its own, so rules about arguments,
 * nulls and sequencing belong to MobileSecurity.
 */
package com.garsadex.sdk;

import android.content.Context;

import com.garsadex.sdk.Internal.MobileSecurity;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.base.SFAuthType;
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

import java.util.Map;

public class SFMobileSecurity extends MobileSecurity {

    private static final String TAG = "SFMobileSecurity";

    /**
     * The JVM initializes InstanceHolder only once, on the first call here, and does so
     * thread-safely, so concurrent first callers all receive the same instance without explicit
     * locking.
     */
    public static SFMobileSecurity getInstance(){
        return InstanceHolder.instance;
    }

    @Override
    public void initSDK(Context context, SFSDKMode mode, int socketMode, Map<SFSDKExtras, String> extraParameters) {
        // Context, mode, socketMode and the extras map are handed on exactly as received, with no
        // null check or copy at this level, so what a null or empty map means is decided by
        // MobileSecurity.
        super.initSDK(context, mode, socketMode, extraParameters);
    }

    @Override
    public void setSDKOptions(SFSDKOptions key, String value) {
        super.setSDKOptions(key, value);
    }

    @Override
    public String getOptions(SFSDKOptions key) {
        // Returns the superclass value for the key unchanged, whatever it is.
        return super.getOptions(key);
    }

    @Override
    public void setAuthResultListener(SFAuthResultListener listener) {
        super.setAuthResultListener(listener);
    }

    @Override
    public void startPasswordAuth(String username, String password, String vpnUrl) {
        // Username, password and vpnUrl are passed in that order; all three are plain Strings, so
        // the compiler would not catch a swap in this call and the wrong values would be sent
        // silently.
        super.startPasswordAuth(username, password, vpnUrl);
    }

    @Override
    public void startCertAuth(String pkcs12File, String password, String vpnUrl) {
        // The same positional risk applies here: pkcs12File, password and vpnUrl are all Strings
        // and must stay in the superclass order.
        super.startCertAuth(pkcs12File, password, vpnUrl);
    }

    @Override
    public void startPrimaryAuth(String username, String password, String vpnUrl) {
        super.startPrimaryAuth(username, password, vpnUrl);
    }

    @Override
    public void doSecondaryAuth(SFAuthType type, Map<String, String> params) {
        super.doSecondaryAuth(type, params);
    }

    @Override
    public boolean supportTicketAuth() {
        return super.supportTicketAuth();
    }

    @Override
    public boolean startTicketAuth() {
        // Returns the superclass boolean as is; this wrapper does not consult supportTicketAuth
        // before starting.
        return super.startTicketAuth();
    }

    @Override
    public void cancelAuth() {
        super.cancelAuth();
    }

    @Override
    public void logout() {
        super.logout();
    }

    @Override
    public void registerLogoutListener(SFLogoutListener listener) {
        super.registerLogoutListener(listener);
    }

    @Override
    public void unregisterLogoutListener(SFLogoutListener listener) {
        super.unregisterLogoutListener(listener);
    }

    @Override
    public void clearLogoutListeners() {
        super.clearLogoutListeners();
    }

    @Override
    public SFAuthStatus getAuthStatus() {
        return super.getAuthStatus();
    }

    @Override
    public boolean isSecureAppForCurrentHostApp() {
        return super.isSecureAppForCurrentHostApp();
    }

    @Override
    public void setWhiteAppList(String[] appPkgList, String[] appSignList) {
        // Both arrays are forwarded as the caller's own references, with no copy made at this
        // level.
        super.setWhiteAppList(appPkgList, appSignList);
    }

    @Override
    public String[] getWhiteAppList() {
        return super.getWhiteAppList();
    }

    @Override
    public String[] getWhiteSignatureList() {
        return super.getWhiteSignatureList();
    }

    @Override
    public SFUpdatePolicyErrorCode updatePolicy(String zipFileName) {
        return super.updatePolicy(zipFileName);
    }

    @Override
    public synchronized boolean setNetworkWhitelist(String netWhitelist) {
        // The synchronized modifier makes this call hold this object's monitor for the whole
        // superclass call, so with the single shared instance, concurrent setNetworkWhitelist
        // calls run one at a time even if the superclass method itself is not synchronized.
        return super.setNetworkWhitelist(netWhitelist);
    }

    @Override
    public void enableDebugLog(boolean enable) {
        super.enableDebugLog(enable);
    }

    @Override
    public String packLog(String fullPathfile) {
        return super.packLog(fullPathfile);
    }

    @Override
    public String getSDKLogDir() {
        return super.getSDKLogDir();
    }

    @Override
    public void uploadLogReport(SFUploadLogListner listner) {
        super.uploadLogReport(listner);
    }

    @Override
    public void resetPassword(String oldPsw, String newPsw, SFResetPasswordListener listener) {
        super.resetPassword(oldPsw, newPsw, listener);
    }

    @Override
    public boolean allowResetPassword() {
        return super.allowResetPassword();
    }

    @Override
    public void regetSmsCode(SFRegetSmsListener listener) {
        super.regetSmsCode(listener);
    }

    @Override
    public void regetRandCode(SFRegetRandCodeListener listener) {
        super.regetRandCode(listener);
    }

    @Override
    public String getSdkVersion() {
        return super.getSdkVersion();
    }

    @Override
    public void close() {
        // close forwards with no arguments and does not replace the holder's instance, so
        // getInstance still returns this same object afterwards.
        super.close();
    }

    @Override
    public void startSelectLine(String okUrl, SFLineResultListener listener) {
        super.startSelectLine(okUrl, listener);
    }

    @Override
    public String getSelectLineUrl() {
        return super.getSelectLineUrl();
    }

    @Override
    public void registerTcpServerDisconnectedListener(SFTcpServerDisconnectListener listener) {
        super.registerTcpServerDisconnectedListener(listener);
    }

    @Override
    public void unregisterTcpServerDisconnectedListener(SFTcpServerDisconnectListener listener) {
        super.unregisterTcpServerDisconnectedListener(listener);
    }

    @Override
    public String getVersionConf() {
        return super.getVersionConf();
    }

    @Override
    public void registerVersionChangedListener(SFVersionListener versionListener) {
        super.registerVersionChangedListener(versionListener);
    }

    @Override
    public void unregisterVersionChangedListener(SFVersionListener versionListener) {
        super.unregisterVersionChangedListener(versionListener);
    }

    @Override
    public void executeAction(String dispatchMessage) {
        super.executeAction(dispatchMessage);
    }

    @Override
    public void raiseAuthor(SFRaiseAuthorListener listener) {
        super.raiseAuthor(listener);
    }

    @Override
    public boolean isSubApp(Context ctx) {
        // The caller-supplied Context is forwarded rather than one held here; this class keeps no
        // field besides TAG.
        return super.isSubApp(ctx);
    }

    @Override
    public boolean isMainProcess(Context context) {
        return super.isMainProcess(context);
    }

    @Override
    public void nativeExit() {
        super.nativeExit();
    }

    @Override
    public boolean isAutoLoginEnabled() {
        return super.isAutoLoginEnabled();
    }

    @Override
    public boolean isSavePwdEnabled() {
        return super.isSavePwdEnabled();
    }

    @Override
    public String getAworkName() {
        return super.getAworkName();
    }

    @Override
    public String getInternalConf(String key) {
        return super.getInternalConf(key);
    }

    private static final class InstanceHolder{
        /**
         * Created with the default constructor when InstanceHolder is first initialized, which
         * happens only through getInstance because the holder is private.
         */
        private static final SFMobileSecurity instance = new SFMobileSecurity();
    }
}

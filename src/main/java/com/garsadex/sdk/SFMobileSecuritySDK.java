/*
 * Provides one shared SFMobileSecuritySDK object whose instance methods all override
 * MobileSecurity and forward their arguments unchanged to the superclass, returning its result
 * where there is one. It has its own nested holder, so its getInstance returns an object distinct
 * from the one SFMobileSecurity.getInstance returns, and it too is created lazily on first use.
 * Besides the authentication, logging and policy calls, it forwards emulator, keyguard and root
 * queries, application data clearing, and data migration. Only setNetworkWhitelist adds a lock.
 */
package com.garsadex.sdk;

import android.content.Context;

import com.garsadex.sdk.Internal.MobileSecurity;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFRegetRandCodeListener;
import com.garsadex.sdk.base.SFRegetSmsListener;
import com.garsadex.sdk.base.SFResetPasswordListener;
import com.garsadex.sdk.base.SFSDKExtras;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.base.SFSDKOptions;
import com.garsadex.sdk.base.SFUpdatePolicyErrorCode;

import java.util.Map;

public class SFMobileSecuritySDK extends MobileSecurity {

    private static final String TAG = "SFMobileSecuritySDK";

    /**
     * Reads the instance from InstanceHolder, which the JVM initializes once, thread-safely, on
     * the first call.
     */
    public static SFMobileSecuritySDK getInstance(){
        return InstanceHolder.instance;
    }

    @Override
    public void initSDK(Context context, SFSDKMode mode, int socketMode, Map<SFSDKExtras, String> extraParameters) {
        // Arguments reach the superclass exactly as received; nothing is stored on this object, so
        // getInstance yields the same object before and after initSDK.
        super.initSDK(context, mode, socketMode, extraParameters);
    }

    @Override
    public void setSDKOptions(SFSDKOptions key, String value) {
        super.setSDKOptions(key, value);
    }

    @Override
    public void setAuthResultListener(SFAuthResultListener listener) {
        super.setAuthResultListener(listener);
    }

    @Override
    public void startPasswordAuth(String username, String password, String vpnUrl) {
        super.startPasswordAuth(username, password, vpnUrl);
    }

    @Override
    public void startCertAuth(String pkcs12File, String password, String vpnUrl) {
        super.startCertAuth(pkcs12File, password, vpnUrl);
    }

    @Override
    public void startDingTalkAuth(String nsUrl, String appInfo) {
        super.startDingTalkAuth(nsUrl, appInfo);
    }

    @Override
    public void startPrimaryAuth(String username, String password, String vpnUrl) {
        super.startPrimaryAuth(username, password, vpnUrl);
    }

    @Override
    public void doSecondaryAuth(SFAuthType type, Map<String, String> params) {
        // The params map is passed by reference, so the superclass receives the caller's map
        // itself and not a copy made here.
        super.doSecondaryAuth(type, params);
    }

    @Override
    public boolean supportTicketAuth() {
        return super.supportTicketAuth();
    }

    @Override
    public boolean startTicketAuth() {
        // Returns the superclass result unchanged, without first checking supportTicketAuth.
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
    public void setWhiteAppList(String[] appPkgList, String[] appSignList) {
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
        // Holds this object's monitor for the whole superclass call, so concurrent calls on the
        // shared instance run one at a time.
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
    public void resetPassword(String oldPsw, String newPsw, SFResetPasswordListener listener) {
        super.resetPassword(oldPsw, newPsw, listener);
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

    /**
     * This and the next two queries take no arguments and return the superclass boolean unchanged.
     */
    @Override
    public boolean isRunOnEmulator() {
        return super.isRunOnEmulator();
    }

    @Override
    public boolean isKeyguardSecure() {
        return super.isKeyguardSecure();
    }

    @Override
    public boolean isDeviceRooted() {
        return super.isDeviceRooted();
    }

    @Override
    public void clearApplicationData() {
        // Forwards with no arguments; the holder's instance is not replaced, so getInstance still
        // returns this object afterwards.
        super.clearApplicationData();
    }

    @Override
    public boolean isNeedMigrateData(Context ctx) {
        // isNeedMigrateData and doMigrateSandBoxData each forward their own Context as given; this
        // wrapper does not make the migration depend on isNeedMigrateData returning true.
        return super.isNeedMigrateData(ctx);
    }

    @Override
    public void doMigrateSandBoxData(Context ctx) {
        super.doMigrateSandBoxData(ctx);
    }


    private static final class InstanceHolder{
        /**
         * Created with the default constructor on first access, which happens only from
         * getInstance because the holder is private.
         */
        private static final SFMobileSecuritySDK instance = new SFMobileSecuritySDK();
    }
}

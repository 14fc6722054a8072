/*
 * Intercepts the activity manager's broadcast call. When the broadcast asks the system media
 * scanner to scan a file-scheme URI, it starts the sandbox media scanner service, renames the
 * action and pins the intent to the sandbox media package's scan receiver, then forwards the call.
 * Both the hooked method name and the position of the Intent in the argument array depend on the
 * SDK level that ContentProviderHook passes in. isActive reads the same shared file configuration
 * as the sibling hooks.
 */
package com.garsadex.sandbox.business.file;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.base.hook.MethodHook;
import com.garsadex.sdk.utils.SFLogN;

import java.lang.reflect.Method;

/**
 * 将scanner重定向至安全沙箱
 */
class BroadcastIntentHook extends MethodHook {

    private static final String TAG = "ContentProviderProxy";

    //API 30：Android 11
    @Override
    public String getMethodName() {
        // Below Android 11 the platform method is broadcastIntent, and from SDK 30 on it is
        // broadcastIntentWithFeature. The returned name also selects the per-method switch checked
        // in isActive.
        return isLegacyApi() ? "broadcastIntent" : "broadcastIntentWithFeature";
    }

    @Override
    public boolean isActive() {
        return owner.fileConfig.isMethodEnable(getMethodName());
    }

    final ContentProviderHook owner;
    /**
     * Fixed at construction, so the hooked method name and the intent index always agree for the
     * hook's lifetime.
     */
    final int sdkVersion;

    BroadcastIntentHook(ContentProviderHook owner, int sdkVersion) {
        super();
        this.owner = owner;
        this.sdkVersion = sdkVersion;
    }

    private boolean isLegacyApi() {
        //Android 11 为 SDK 30
        return sdkVersion < Build.VERSION_CODES.R;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object... args) {

        final boolean hookPkg = owner.fileConfig.isEnabled();
        //broadcastIntentWithFeature: args = new Object[] {caller,featureId, intent, resolvedType, ...}
        //broadcastIntent(): args = new Object[] {who, intent, ...}
        final int intentIndex = isLegacyApi() ? 1 : 2;
        // At SDK 29 the Intent is read from args[1], and at SDK 30 or later from args[2], because
        // the feature id is inserted before it.
        Intent intent = (Intent) args[intentIndex];
        // A null Intent leaves action null, so the equals check below fails and the call passes
        // through unchanged.
        String action = intent != null ? intent.getAction() : null;
        // only change Intent of action ACTION_MEDIA_SCANNER_SCAN_FILE.
        if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(action)
                && intent.getData().getScheme().equals("file")) {//scheme("file")
            // The service is started before the intent is rewritten, so the scan is requested even
            // below HONEYCOMB_MR1, where no explicit receiver component is set.
            ContentProviderHook.startMediaScanner(SandboxManager.getContext());
            SFLogN.info(TAG, "hook sendBroadcastIntent, use action garsadex.intent.action.MEDIA_SCAN replace android.intent.action.MEDIA_SCANNER_SCAN_FILE.");
            intent.setAction("garsadex.intent.action.MEDIA_SCAN");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                // Broadcasts skip stopped packages unless this flag is set, so without it a
                // sandbox media app that has not yet run would miss the scan.
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                //MediaScannerReceiver
                intent.setComponent(new ComponentName("com.garsadex.emm.media",
                        "com.garsadex.emm.providers.media.MediaScannerReceiver"));
            }
            // The Intent was changed in place, so this writes back the same object and the
            // forwarded args carry the new action and component.
            args[intentIndex] = intent;
        }
        //调用原始 ActivityManager.broadcastIntent  方法
        return super.invoke(proxy, method, args);
    }
}

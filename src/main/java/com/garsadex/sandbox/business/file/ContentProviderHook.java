/*
 * Registers three activity-manager hooks: content provider lookup, broadcast and pending-intent
 * creation. They share this object's file configuration and detected provider type, and they call
 * its helpers. Provider holders returned by the system are rewritten in place by swapping their
 * provider field for a dynamic proxy over the IContentProvider interface, using either a
 * URI-redirecting handler or a single-provider handler. The constructor reads the config and
 * classifies the current package, then start() adds the hooks, which read fileConfig each time
 * they are invoked.
 */
package com.garsadex.sandbox.business.file;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.hook.manager.HookManager;
import com.garsadex.sandbox.base.mirror.ContentProviderHolder;
import com.garsadex.sandbox.base.mirror.IContentProvider;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.business.file.provider.SingleProviderHandler;
import com.garsadex.sandbox.business.file.provider.UriRedirectHandler;
import com.garsadex.sandbox.common.BaseBusiness;
import com.garsadex.sandbox.common.type.ProviderType;
import com.garsadex.sandbox.config.FileConfig;
import com.garsadex.sdk.utils.SFLogN;

import java.lang.reflect.Proxy;

/**
 * ContentProvider和Media Provider相关Hook。
 * 代理getContentProvider、broadcastIntent及getIntentSender调用。
 */

class ContentProviderHook extends BaseBusiness {

    private static final String TAG = "ContentProviderProxy";

    private HookManager hookManager;

    /**
     * Package-private so the hook classes can call isMethodEnable and isEnabled. It is read once
     * in the constructor and never reloaded here.
     */
    FileConfig fileConfig;

    /**
     * Tells GetContentProviderHook whether this process is itself the sandbox media, downloads or
     * reader app, which decides whether media and downloads lookups get redirected.
     */
    ProviderType providerType;
    private String packageName;

    public ContentProviderHook(HookManager hookManager) {
        this.hookManager = hookManager;
        fileConfig = (FileConfig) ConfigManager
                .getConfig("file_operation");
        // Any package matching none of the three names is classed NONE, so ordinary apps get the
        // full redirection path.
        detectProviderType();
    }

    private void detectProviderType() {
        packageName = SandboxManager.getPackageName();
        if ("com.garsadex.emm.media".equals(packageName)) {
            providerType = ProviderType.SAFE_MEDIA_SERVICE;
        } else if ("com.garsadex.providers.downloads".equals(packageName)) {
            providerType = ProviderType.SAFE_DOWNLOADS;
        } else if ("com.garsadex.securereader".equals(packageName)) {
            providerType = ProviderType.SECURE_READER;
        } else {
            providerType = ProviderType.NONE;
        }
    }

    @Override
    public void start() {
        // hook getContentProvider
        hookGetContentProvider();

        // hook broadcastIntent API
        hookBroadcastIntent();

        // hook PendingIntent API
        hookIntentSender();
    }

    private void hookGetContentProvider() {
        if (null != hookManager) {
            // With a null hook manager, this method and the other two registration methods
            // silently add nothing.
            hookManager.addHook(new GetContentProviderHook(this));
        }
    }

    private void hookBroadcastIntent() {
        // The SDK level is read here and handed over so BroadcastIntentHook chooses between the
        // pre-30 and the 30-and-later method signature.
        final int sdkVersion = Build.VERSION.SDK_INT;
        if (null != hookManager) {
            hookManager.addHook(new BroadcastIntentHook(this, sdkVersion));
        }
    }

    private void hookIntentSender() {
        if (null != hookManager) {
            hookManager.addHook(new IntentSenderHook(this));
        }
    }

    /**
     * Rewrites the Intent's data URI in place by replacing the first matching source prefix with
     * the target prefix at the same index, so the two prefix arrays are paired by position.
     */
    void modifyIntentUri(Intent intent) {
        if (intent == null) {
            SFLogN.info(TAG, "intent is null, no need modifyIntentURI");
            return;
        }
        Uri uri = intent.getData();
        if (uri == null || TextUtils.isEmpty(uri.getAuthority())) {
            SFLogN.info(TAG, "uri or authority is null, no need modifyIntentURI: " + uri);
            return;
        }
        String authority = uri.getAuthority();
        String uriString = uri.toString();
        SFLogN.debug(TAG, "Authority = " + authority + ", uri = " + uriString);

        // Only the first matching prefix is applied, and the break stops the rewritten URI from
        // being matched again by a later prefix.
        for (int i = 0; i < UriRedirectHandler.SOURCE_PREFIXES.length; i++) {
            if (uriString.startsWith(UriRedirectHandler.SOURCE_PREFIXES[i])) {
                // setDataAndType is used because setData alone clears the type, and passing
                // intent.getType() keeps the original MIME type.
                intent.setDataAndType(
                        Uri.parse(uriString.replaceFirst(UriRedirectHandler.SOURCE_PREFIXES[i],
                                UriRedirectHandler.TARGET_PREFIXES[i])), intent.getType());
                break;
            }
        }
    }

    /**
     * Wraps the holder's real provider in a UriRedirectHandler that gets both the original
     * provider and, when a redirect holder was fetched, that holder's provider. redirectProvider
     * stays null for lookups that were not redirected.
     */
    final void replaceContentProvider(String authority, Object holder, Object redirectHolder) {
        try {
            Object provider = ContentProviderHolder.provider.get(holder);
            // A holder with no provider is left as it is and no proxy is made.
            if (provider == null) {
                return;
            }

            Object redirectProvider = null;
            if (redirectHolder != null) {
                redirectProvider = ContentProviderHolder.provider.get(redirectHolder);
            }
            Class<?>[] interfaces = new Class<?>[] {IContentProvider.TYPE};
            UriRedirectHandler invocationHandler = new UriRedirectHandler(authority, provider,
                    redirectProvider);
            Object proxy = Proxy.newProxyInstance(IContentProvider.TYPE.getClassLoader(),
                    interfaces, invocationHandler);
            // The holder is modified in place, so the holder object the hook returns to the caller
            // now hands out the proxy.
            ContentProviderHolder.provider.set(holder, proxy);
        } catch (Exception e) {
            SFLogN.error(TAG, "replaceContentProvider failed...", e);
        }
    }

    /**
     * Static variant with no redirect target: the SingleProviderHandler only sees the original
     * provider for the given authority.
     */
    final static void replaceContentProviderSingle(String authority, Object holder) {
        try {
            Object provider = ContentProviderHolder.provider.get(holder);
            if (provider == null) {
                return;
            }

            Class<?>[] interfaces = new Class<?>[] {IContentProvider.TYPE};
            SingleProviderHandler invocationHandler = new SingleProviderHandler(authority, provider);
            Object proxy = Proxy.newProxyInstance(IContentProvider.TYPE.getClassLoader(),
                    interfaces, invocationHandler);
            ContentProviderHolder.provider.set(holder, proxy);
        } catch (Exception e) {
            SFLogN.error(TAG, "replaceContentProvider failed...", e);
        }

    }

    /**
     * 启动安全媒体应用的MediaScannerService
     */
    public static void startMediaScanner(Context context) {
        // request MediaService
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.garsadex.emm.media",
                "com.garsadex.emm.providers.media.MediaScannerService"));
        // The explicit component makes the start request go straight to the sandbox media
        // package's scanner service.
        context.startService(intent);
    }
}

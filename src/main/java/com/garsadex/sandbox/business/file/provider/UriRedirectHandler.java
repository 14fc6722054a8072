/*
 * Proxy handler that reroutes content-provider calls whose Uri argument starts with a known system
 * prefix to a second provider. It rewrites the prefix by matching array index; other calls go to
 * the base handler and on to the original provider.
 */
package com.garsadex.sandbox.business.file.provider;

import android.net.Uri;

import com.garsadex.sandbox.base.hook.MethodHook;
import com.garsadex.sdk.utils.SFLogN;

import java.lang.reflect.Method;

/**
 * IContentProvider 代理：URI 以 SOURCE_PREFIXES[i] 开头的调用改写为 TARGET_PREFIXES[i]
 * 并交给重定向 provider（安全媒体 / 安全下载），其余调用交给原 provider。
 */
public class UriRedirectHandler extends SingleProviderHandler {

    /** 被重定向的系统 media、downloads URI 前缀，与 TARGET_PREFIXES 按下标对应 */
    public static final String[] SOURCE_PREFIXES = {
            "content://media/",
            "content://downloads/",
    };

    /** 安全媒体 provider、安全下载 provider 的 URI 前缀 */
    public static final String[] TARGET_PREFIXES = {
            "content://com.garsadex.emm.providers.media/",
            "content://garsadex_downloads/",
    };

    /**
     * When null, every call goes to the original provider.
     */
    private final Object redirectProvider;

    public UriRedirectHandler(String authority, Object provider, Object redirectProvider) {
        super(authority, provider);
        this.redirectProvider = redirectProvider;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Only the first Uri argument is examined. If it does not match, the loop breaks and the
        // call falls through to the original provider, even when a later argument is also a Uri.
        if (redirectProvider != null && args != null) {
            for (int i = 0; i < args.length; i++) {
                if (args[i] instanceof Uri) {
                    Uri target = redirect((Uri) args[i]);
                    if (target != null) {
                        SFLogN.debug(TAG, method.getName() + " redirect " + args[i] + " to " + target);
                        // The caller's args array is changed in place before forwarding.
                        args[i] = target;
                        return MethodHook.callOriginal(redirectProvider, method, args);
                    }
                    break;
                }
            }
        }
        return super.invoke(proxy, method, args);
    }

    private static Uri redirect(Uri uri) {
        String uriString = uri.toString();
        for (int i = 0; i < SOURCE_PREFIXES.length; i++) {
            if (uriString.startsWith(SOURCE_PREFIXES[i])) {
                return Uri.parse(TARGET_PREFIXES[i] + uriString.substring(SOURCE_PREFIXES[i].length()));
            }
        }
        return null;
    }
}

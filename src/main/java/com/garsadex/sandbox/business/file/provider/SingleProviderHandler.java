/*
 * Dynamic-proxy handler that stands in for a content provider under one authority. It logs each
 * method name with the authority and forwards the call unchanged to the wrapped provider object.
 * Subclasses override invoke to reroute calls and fall back to this one.
 */
package com.garsadex.sandbox.business.file.provider;

import com.garsadex.sandbox.base.hook.MethodHook;
import com.garsadex.sdk.utils.SFLogN;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * IContentProvider 代理：所有调用交给原 provider（外部存储文档 provider 单独代理）。
 */
public class SingleProviderHandler implements InvocationHandler {

    static final String TAG = "ContentProviderProxy";

    final String authority;
    final Object provider;

    public SingleProviderHandler(String authority, Object provider) {
        this.authority = authority;
        this.provider = provider;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        SFLogN.debug(TAG, authority + " " + method.getName());
        return MethodHook.callOriginal(provider, method, args);
    }
}

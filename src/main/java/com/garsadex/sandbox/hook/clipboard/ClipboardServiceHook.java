/*
 * Replaces a named clipboard system service in this process with a dynamic proxy and routes each
 * call either to an optional MethodHook callback or to the real service. getBaseService resolves
 * the service once, from ServiceManager's private cache or by lookup, and keeps both the binder
 * and the interface. install builds an interface proxy covering every interface of that service,
 * plus a binder proxy whose queryLocalInterface returns it. It then puts the binder proxy in the
 * cache and, for "clipboard", into the app's ClipboardManager. The callback can be set before or
 * after install and is read fresh on each call.
 */
package com.garsadex.sandbox.hook.clipboard;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ServiceManager;

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.base.hook.IHook;
import com.garsadex.sandbox.base.hook.MethodHook;
import com.garsadex.sdk.utils.SFLogN;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 剪切板类系统服务的 hook：用代理替换 ServiceManager 缓存中的服务（剪切板服务同时替换应用
 * ClipboardManager 持有的服务），回调启用时每个调用交给回调，否则交给原服务。
 */
public abstract class ClipboardServiceHook implements IHook, InvocationHandler {

    private static final String TAG = "ClipboardServiceHook";

    private final String serviceName;
    private IBinder baseBinder;
    private IInterface baseService;
    private IInterface proxy;
    private IBinder proxyBinder;
    /**
     * volatile, so a callback set on another thread is seen by the next proxied call without
     * locking.
     */
    private volatile MethodHook callback;

    ClipboardServiceHook(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setCallback(MethodHook callback) {
        this.callback = callback;
    }

    /**
     * 原服务（安装前在位的服务），服务不存在时为 null
     */
    public synchronized IInterface getBaseService() {
        // Resolved once and then reused; a failed lookup leaves it null, and the next call
        // retries.
        if (baseService == null) {
            try {
                // The cache is checked first. If another hook has already put a proxy binder under
                // this name, that hook's proxy becomes this hook's base service.
                IBinder binder = serviceCache().get(serviceName);
                if (binder == null) {
                    binder = ServiceManager.getService(serviceName);
                }
                if (binder == null) {
                    SFLogN.warn(TAG, "service not found: " + serviceName);
                    return null;
                }
                String descriptor = binder.getInterfaceDescriptor();
                // Binders with a local interface, including another hook's proxy binder, return it
                // here. Otherwise the Stub's asInterface, found by reflection from the descriptor,
                // builds the interface.
                IInterface service = binder.queryLocalInterface(descriptor);
                if (service == null) {
                    service = (IInterface) Class.forName(descriptor + "$Stub")
                            .getMethod("asInterface", IBinder.class).invoke(null, binder);
                }
                baseBinder = binder;
                baseService = service;
            } catch (Exception e) {
                SFLogN.error(TAG, "get service failed: " + serviceName, e);
            }
        }
        return baseService;
    }

    @Override
    public synchronized boolean install() {
        try {
            // The proxies are built only once; later installs just write them again, which
            // restores the hook if the cache entry or the ClipboardManager field was replaced.
            if (proxy == null) {
                if (getBaseService() == null) {
                    return false;
                }
                ClassLoader loader = ClipboardServiceHook.class.getClassLoader();
                Set<Class<?>> types = new LinkedHashSet<>();
                // Collects interfaces up the whole class chain, with duplicates removed, so the
                // proxy can be cast to IInterface and to the service's own interface.
                for (Class<?> c = baseService.getClass(); c != null; c = c.getSuperclass()) {
                    types.addAll(Arrays.asList(c.getInterfaces()));
                }
                proxy = (IInterface) Proxy.newProxyInstance(loader, types.toArray(new Class<?>[0]), this);
                final IBinder binder = baseBinder;
                // Every binder method other than queryLocalInterface goes to the original binder.
                // queryLocalInterface returns the interface proxy, so asInterface on the cached
                // binder yields the proxy.
                proxyBinder = (IBinder) Proxy.newProxyInstance(loader, new Class<?>[]{IBinder.class},
                        (p, m, a) -> "queryLocalInterface".equals(m.getName()) ? proxy : MethodHook.callOriginal(binder, m, a));
            }
            serviceCache().put(serviceName, proxyBinder);
            // Only the "clipboard" name also patches ClipboardManager.mService, because that
            // manager holds its own service reference; other names patch only the cache.
            if (Context.CLIPBOARD_SERVICE.equals(serviceName)) {
                Field field = ClipboardManager.class.getDeclaredField("mService");
                field.setAccessible(true);
                field.set(SandboxManager.getContext().getSystemService(serviceName), proxy);
            }
            return true;
        } catch (Exception e) {
            SFLogN.error(TAG, "install hook failed: " + serviceName, e);
            return false;
        }
    }

    @Override
    public Object invoke(Object p, Method method, Object[] args) throws Throwable {
        MethodHook hook = callback;
        if (hook != null && hook.isEnabled()) {
            try {
                // The receiver passed to the callback is the base service, which may itself be
                // another hook's proxy.
                return hook.invoke(baseService, method, args);
            } catch (Throwable e) {
                // Unwraps InvocationTargetException so the proxy's caller sees the underlying
                // exception; a checked exception the interface does not declare would surface as
                // UndeclaredThrowableException.
                throw e instanceof InvocationTargetException ? e.getCause() : e;
            }
        }
        return MethodHook.callOriginal(baseService, method, args);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, IBinder> serviceCache() throws Exception {
        Field field = ServiceManager.class.getDeclaredField("sCache");
        field.setAccessible(true);
        return (Map<String, IBinder>) field.get(null);
    }
}

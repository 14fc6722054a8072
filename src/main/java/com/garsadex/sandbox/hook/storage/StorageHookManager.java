/*
 * Specializes the hook manager for the "mount" storage service. Instead of a singleton field, it
 * reads the binder from ServiceManager and writes a proxy binder into ServiceManager's private
 * cache. That proxy binder answers queryLocalInterface with the interface proxy, so asInterface on
 * the cached binder yields the proxy, which routes calls through the registered hooks.
 */
package com.garsadex.sandbox.hook.storage;

import android.os.IBinder;

import com.garsadex.sandbox.base.hook.MethodHook;
import com.garsadex.sandbox.hook.manager.HookManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * 系统存储服务（"mount"，IStorageManager）的 hook 管理器：把代理 binder 放进 ServiceManager 缓存，
 * StorageManager 取服务时得到本代理。
 */
public class StorageHookManager extends HookManager {

    private static final String SERVICE = "mount";
    private static final String DESCRIPTOR = "android.os.storage.IStorageManager";

    private static StorageHookManager instance;

    private IBinder baseBinder;

    public static StorageHookManager getInstance() {
        synchronized (StorageHookManager.class) {
            if (instance == null) {
                instance = new StorageHookManager();
            }
        }
        return instance;
    }

    private StorageHookManager() {
        super(DESCRIPTOR);
    }

    @Override
    protected Object getService() throws Exception {
        // ServiceManager.getService consults its cache first, so after install this returns the
        // proxy binder.
        IBinder binder = (IBinder) Class.forName("android.os.ServiceManager")
                .getMethod("getService", String.class).invoke(null, SERVICE);
        if (binder == null) {
            return null;
        }
        Object service = binder.queryLocalInterface(DESCRIPTOR);
        // If the cached binder already yields this manager's proxy, returning it lets install see
        // current == proxy and skip work. The null check stops a null proxy from matching a null
        // local interface.
        if (service == proxy && service != null) {
            return service;
        }
        // Remembered for setService, which forwards raw binder calls to it.
        baseBinder = binder;
        return Class.forName(DESCRIPTOR + "$Stub").getMethod("asInterface", IBinder.class)
                .invoke(null, binder);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void setService(final Object service) throws Exception {
        // Depends on baseBinder set by the preceding getService, so setService must follow
        // getService, as install does.
        final IBinder binder = baseBinder;
        IBinder proxyBinder = (IBinder) Proxy.newProxyInstance(StorageHookManager.class.getClassLoader(),
                new Class<?>[]{IBinder.class}, (p, m, a) -> {
                    if ("queryLocalInterface".equals(m.getName())) {
                        return service;
                    }
                    return MethodHook.callOriginal(binder, m, a);
                });
        Field field = Class.forName("android.os.ServiceManager").getDeclaredField("sCache");
        field.setAccessible(true);
        ((Map<String, IBinder>) field.get(null)).put(SERVICE, proxyBinder);
    }
}

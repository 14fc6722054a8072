/*
 * Swaps the process's activity-manager interface for a dynamic proxy and dispatches each call by
 * method name to a registered MethodHook. install reads the interface currently held in the
 * platform singleton, wraps it, and writes the proxy back. invoke looks up the hook for the method
 * name and hands it the saved original service when the hook is active; otherwise it calls the
 * original directly. Subclasses change where the service is read and written by overriding
 * getService and setService. Hooks can be added before or after install.
 */
package com.garsadex.sandbox.hook.manager;

import com.garsadex.sandbox.base.hook.IHook;
import com.garsadex.sandbox.base.hook.MethodHook;
import com.garsadex.sdk.utils.SFLogN;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 系统 ActivityManager 服务（IActivityManager）的 hook 管理器：用代理替换进程中的服务，
 * 方法名被已添加且启用的 hook 拦截的调用交给该 hook（receiver 为原服务），其余调用交给原服务。
 */
public class HookManager implements IHook, InvocationHandler {

    private static final String TAG = "HookManager";

    private static HookManager instance;

    /** 方法名 -> hook，同名 hook 以最后添加的为准 */
    private final Map<String, MethodHook> hooks = new ConcurrentHashMap<>();
    private final String serviceType;
    private Object baseService;
    protected Object proxy;

    public static HookManager getInstance() {
        synchronized (HookManager.class) {
            if (instance == null) {
                instance = new HookManager("android.app.IActivityManager");
            }
        }
        return instance;
    }

    protected HookManager(String serviceType) {
        this.serviceType = serviceType;
    }

    public void addHook(MethodHook hook) {
        // Keyed by method name only, so overloads share one hook, and a later hook with the same
        // name replaces the earlier one.
        hooks.put(hook.getMethodName(), hook);
    }

    /**
     * 在位的服务不是本代理时（首次安装或被替换过），包装在位的服务
     */
    @Override
    public synchronized boolean install() {
        try {
            Object current = getService();
            if (current == null) {
                SFLogN.error(TAG, "service not found: " + serviceType);
                return false;
            }
            // Reinstalling over this manager's own proxy does nothing, which avoids a proxy
            // wrapping a proxy. If something replaced it, a fresh proxy wraps whatever is now in
            // place, and that becomes the new base service.
            if (current != proxy) {
                ClassLoader loader = HookManager.class.getClassLoader();
                // Implements only the one interface named by serviceType, loaded without
                // initialization through this class's loader.
                proxy = Proxy.newProxyInstance(loader,
                        new Class<?>[]{Class.forName(serviceType, false, loader)}, this);
                baseService = current;
                setService(proxy);
            }
            return true;
        } catch (Exception e) {
            SFLogN.error(TAG, "install hook failed: " + serviceType, e);
            return false;
        }
    }

    @Override
    public Object invoke(Object p, Method method, Object[] args) {
        MethodHook hook = hooks.get(method.getName());
        // Activity is checked on every call, so toggling isActive takes effect without
        // reinstalling.
        if (hook == null || !hook.isActive()) {
            return MethodHook.callOriginal(baseService, method, args);
        }
        return hook.invoke(baseService, method, args);
    }

    /**
     * 在位的服务：ActivityManager 的 IActivityManagerSingleton（8.0 之前为 ActivityManagerNative.gDefault），
     * 单例为空时取 ActivityManager.getService() 返回的服务
     */
    protected Object getService() throws Exception {
        // get() is called reflectively on the singleton; when it yields null, the static
        // ActivityManager.getService is tried instead.
        Object singleton = singletonField().get(null);
        Object service = singleton.getClass().getMethod("get").invoke(singleton);
        return service != null ? service
                : Class.forName("android.app.ActivityManager").getMethod("getService").invoke(null);
    }

    protected void setService(Object service) throws Exception {
        Object singleton = singletonField().get(null);
        // Writes straight into the singleton's mInstance field so that later get() calls return
        // the proxy.
        Field field = Class.forName("android.util.Singleton").getDeclaredField("mInstance");
        field.setAccessible(true);
        field.set(singleton, service);
    }

    private static Field singletonField() throws Exception {
        Field field;
        // Tries the newer field first and falls back to ActivityManagerNative.gDefault when it is
        // absent.
        try {
            field = Class.forName("android.app.ActivityManager").getDeclaredField("IActivityManagerSingleton");
        } catch (NoSuchFieldException e) {
            field = Class.forName("android.app.ActivityManagerNative").getDeclaredField("gDefault");
        }
        field.setAccessible(true);
        return field;
    }
}

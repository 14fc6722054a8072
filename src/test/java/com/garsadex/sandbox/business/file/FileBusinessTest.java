package com.garsadex.sandbox.business.file;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
import android.app.ContentProviderHolder;
import android.app.IActivityManager;
import android.content.IContentProvider;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.os.storage.IStorageManager;
import android.os.storage.StorageVolume;

import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.business.file.provider.SingleProviderHandler;
import com.garsadex.sandbox.config.FileConfig;
import com.garsadex.sandbox.hook.manager.HookManager;
import com.garsadex.sandbox.hook.storage.StorageHookManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class FileBusinessTest {

    private final List<Object[]> calls = new ArrayList<>();
    private Object policy;
    private IActivityManager fakeAm;
    /**
     * appStartInstallsActivityManagerHook shows this is the HookManager proxy installed when the
     * app started.
     */
    private Object originalAm;

    /** AM stand-in: each holder's provider answers getType with "authority|uri" */
    @Before
    public void setUp() throws Exception {
        policy = ConfigManager.getConfig("file_operation");
        fakeAm = (IActivityManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IActivityManager.class}, (p, m, a) -> {
                    // getContentProvider takes its authority from argument index 2. Other methods
                    // return 0 when their return type is int, so unboxing a null cannot throw, and
                    // null otherwise.
                    calls.add(a);
                    if (m.getName().equals("getContentProvider")) {
                        ContentProviderHolder holder = new ContentProviderHolder(new ProviderInfo());
                        holder.provider = provider((String) a[2]);
                        return holder;
                    }
                    return m.getReturnType() == int.class ? 0 : null;
                });
        // The previous instance is saved before the swap so tearDown can restore it.
        originalAm = singleton().get(amSingleton());
        singleton().set(amSingleton(), fakeAm);
    }

    @After
    public void tearDown() throws Exception {
        // Puts back the policy read in setUp, undoing setPolicy and the removal in
        // missingConfigFailsStart.
        configs().put("file_operation", policy);
        asPackage(RuntimeEnvironment.getApplication());
        singleton().set(amSingleton(), originalAm);
    }

    private static IContentProvider provider(String authority) {
        return (IContentProvider) Proxy.newProxyInstance(FileBusinessTest.class.getClassLoader(),
                new Class<?>[]{IContentProvider.class}, (p, m, a) -> authority + "|" + a[1]);
    }

    /**
     * Singleton.mInstance holds the IActivityManager that ActivityManager hands out; reading or
     * writing it swaps the service every caller sees.
     */
    private static Field singleton() throws Exception {
        Field f = Class.forName("android.util.Singleton").getDeclaredField("mInstance");
        f.setAccessible(true);
        return f;
    }

    private static Object amSingleton() throws Exception {
        Field f = android.app.ActivityManager.class.getDeclaredField("IActivityManagerSingleton");
        f.setAccessible(true);
        return f.get(null);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> configs() throws Exception {
        Field f = ConfigManager.class.getDeclaredField("configs");
        f.setAccessible(true);
        return (Map<String, Object>) f.get(null);
    }

    /**
     * Booleans become "true" or "false" strings. The methods list names the three ActivityManager
     * calls these tests go through.
     */
    private static void setPolicy(boolean hookEnabled, boolean enabled) throws Exception {
        Properties p = new Properties();
        p.setProperty("hook_enabled", "" + hookEnabled);
        p.setProperty("enabled", "" + enabled);
        p.setProperty("methods", "getContentProvider,broadcastIntentWithFeature,getIntentSender");
        configs().put("file_operation", new FileConfig(p));
    }

    /**
     * Replacing the initial application changes the package the business sees; media redirection
     * and document wrapping both switch on it below.
     */
    private static void asPackage(Application app) throws Exception {
        Field f = ActivityThread.class.getDeclaredField("mInitialApplication");
        f.setAccessible(true);
        f.set(ActivityThread.currentActivityThread(), app);
    }

    private static void asPackage(String pkg) throws Exception {
        // The anonymous application is based on the real one and differs only in the package name
        // it reports.
        asPackage(new Application() {
            {
                attachBaseContext(RuntimeEnvironment.getApplication());
            }

            @Override
            public String getPackageName() {
                return pkg;
            }
        });
    }

    /** starts the business and returns the ActivityManager service now in place */
    private IActivityManager start() throws Exception {
        FileBusiness.getInstance().start();
        return (IActivityManager) singleton().get(amSingleton());
    }

    private static IContentProvider lookup(IActivityManager am, String authority) throws Exception {
        return am.getContentProvider(null, "com.zc.hbzy", authority, 0, false).provider;
    }

    private static String type(IContentProvider provider, String uri) throws Exception {
        return provider.getType(null, Uri.parse(uri));
    }

    @Test
    public void mediaIsRedirectedExceptForSecureMediaApp() throws Exception {
        IContentProvider media = lookup(start(), "media");
        // The "media" lookup yields a wrapper that routes by uri: a media uri is sent to the
        // com.garsadex.emm.providers.media authority with its uri rewritten, while a uri of
        // another authority reaches the plain media provider unchanged.
        assertEquals("com.garsadex.emm.providers.media|content://com.garsadex.emm.providers.media/external/1",
                type(media, "content://media/external/1"));
        assertEquals("media|content://other/1", type(media, "content://other/1"));

        // When running as the secure media app, media is left as it is.
        asPackage("com.garsadex.emm.media");
        assertEquals("media|content://media/external/1", type(lookup(start(), "media"), "content://media/external/1"));
    }

    /** 应用自身启动后（测试未放入服务）单例中是 HookManager 的代理；其原服务换成替身后 media 查询经 hook 重定向 */
    @Test
    public void appStartInstallsActivityManagerHook() throws Exception {
        assertSame(HookManager.getInstance(), Proxy.getInvocationHandler(originalAm));
        Field base = HookManager.class.getDeclaredField("baseService");
        base.setAccessible(true);
        Object original = base.get(HookManager.getInstance());
        base.set(HookManager.getInstance(), fakeAm);
        try {
            IContentProvider media = lookup((IActivityManager) originalAm, "media");
            assertEquals("com.garsadex.emm.providers.media", calls.get(1)[2]);
            assertEquals("com.garsadex.emm.providers.media|content://com.garsadex.emm.providers.media/external/1",
                    type(media, "content://media/external/1"));
        } finally {
            base.set(HookManager.getInstance(), original);
        }
    }

    @Test
    public void downloadsAlwaysWrappedMediaOnlyWhenIsolationOn() throws Exception {
        setPolicy(true, false);
        IActivityManager am = start();
        assertEquals("garsadex_downloads|content://garsadex_downloads/my_downloads/2",
                type(lookup(am, "downloads"), "content://downloads/my_downloads/2"));
        assertEquals("media|content://media/external/1", type(lookup(am, "media"), "content://media/external/1"));
    }

    @Test
    public void externalStorageDocumentsWrappedOnItsOwnOnlyWhenSandboxed() throws Exception {
        String docs = "com.android.externalstorage.documents";
        // In the default package the documents provider gets a SingleProviderHandler wrapper, and
        // getType still reaches it with the same authority and uri.
        IContentProvider wrapped = lookup(start(), docs);
        assertEquals(SingleProviderHandler.class, Proxy.getInvocationHandler(wrapped).getClass());
        assertEquals(docs + "|content://" + docs + "/root", type(wrapped, "content://" + docs + "/root"));

        // For com.garsadex.securereader, the provider is no longer wrapped by
        // SingleProviderHandler.
        asPackage("com.garsadex.securereader");
        assertNotEquals(SingleProviderHandler.class,
                Proxy.getInvocationHandler(lookup(start(), docs)).getClass());
    }

    private Intent broadcast(IActivityManager am, Intent intent) throws Exception {
        am.broadcastIntentWithFeature(null, null, intent, null, null, 0, null, null,
                null, null, null, -1, null, false, false, 0);
        return (Intent) calls.get(calls.size() - 1)[2];
    }

    @Test
    public void fileMediaScanGoesToSecureScanner() throws Exception {
        IActivityManager am = start();
        // A file: uri scan is turned into garsadex.intent.action.MEDIA_SCAN aimed at the secure
        // scanner receiver, and the secure scanner service is started as well.
        Intent sent = broadcast(am, new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file:///sdcard/a.jpg")));
        assertEquals("garsadex.intent.action.MEDIA_SCAN", sent.getAction());
        assertEquals("com.garsadex.emm.providers.media.MediaScannerReceiver", sent.getComponent().getClassName());
        assertEquals("com.garsadex.emm.providers.media.MediaScannerService",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // A content: uri scan passes through unchanged, with no component set.
        sent = broadcast(am, new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("content://media/1")));
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.getAction());
        assertNull(sent.getComponent());
    }

    @Test
    public void intentSenderRewritesFirstIntent() throws Exception {
        IActivityManager am = start();
        Intent first = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://downloads/d/3"), "image/png");
        Intent second = new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/4"));
        // The intent array is argument 5. The first intent's downloads uri is rewritten to
        // garsadex_downloads and keeps its MIME type, the second is untouched, and a null array is
        // forwarded as null.
        am.getIntentSender(1, "com.zc.hbzy", null, null, 0, new Intent[]{first, second}, null, 0, null, 0);
        Intent[] sent = (Intent[]) calls.get(calls.size() - 1)[5];
        assertEquals("content://garsadex_downloads/d/3", sent[0].getDataString());
        assertEquals("image/png", sent[0].getType());
        assertEquals("content://media/external/4", sent[1].getDataString());

        am.getIntentSender(1, "com.zc.hbzy", null, null, 0, null, null, 0, null, 0);
        assertNull(calls.get(calls.size() - 1)[5]);
    }

    /** 启动后 ServiceManager 缓存中的存储服务是 hook 的代理；其原服务换成替身 */
    @Test
    @SuppressWarnings("unchecked")
    public void removableVolumesHiddenWhileIsolated() throws Exception {
        // Two mounted volumes are set up, and only the second is removable.
        StorageVolume[] volumes = {
                new StorageVolumeBuilder("internal", new File("/sdcard"), "内部", UserHandle.of(0), "mounted").build(),
                new StorageVolumeBuilder("sd", new File("/mnt/sd"), "SD", UserHandle.of(0), "mounted").setIsRemovable(true).build()};
        start();
        Field base = HookManager.class.getDeclaredField("baseService");
        base.setAccessible(true);
        Object original = base.get(StorageHookManager.getInstance());
        base.set(StorageHookManager.getInstance(), Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IStorageManager.class}, (p, m, a) -> volumes));
        Field cache = ServiceManager.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        IBinder mount = ((Map<String, IBinder>) cache.get(null)).get("mount");
        try {
            IStorageManager hooked = (IStorageManager) mount.queryLocalInterface("android.os.storage.IStorageManager");
            // Read through the "mount" binder cached by ServiceManager, the hooked service drops
            // the removable volume and leaves only the internal one.
            assertArrayEquals(new StorageVolume[]{volumes[0]}, hooked.getVolumeList(0, "com.zc.hbzy", 0));
        } finally {
            base.set(StorageHookManager.getInstance(), original);
        }
    }

    @Test
    public void hooksOffInstallsNothing() throws Exception {
        setPolicy(false, true);
        // Clearing the singleton makes start run on a fresh business under the hooks-off policy.
        // The singleton keeps fakeAm, which start returns unchanged.
        Field instance = FileBusiness.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertSame(fakeAm, start());
    }

    @Test
    public void missingConfigFailsStart() throws Exception {
        // Without a "file_operation" entry, start throws a RuntimeException with message "config
        // is null". fail throws an AssertionError, which this catch does not take, so a start that
        // returns normally fails the test.
        configs().remove("file_operation");
        try {
            FileBusiness.getInstance().start();
            fail();
        } catch (RuntimeException e) {
            assertEquals("config is null", e.getMessage());
        }
    }
}

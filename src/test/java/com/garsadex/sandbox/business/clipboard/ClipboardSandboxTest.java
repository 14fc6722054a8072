/*
 * Starts the clipboard businesses and then works their proxies directly: the IClipboard put into
 * ClipboardManager's mService field, the Samsung binder put into ServiceManager's cache, and the
 * MIUI-only methods behind the proxy's handler. Each test clears the business singletons, puts the
 * system service back into mService and writes a policy into the shared "clipboard" config object
 * by reflection, so start wraps a fresh service under a known policy. Results are read back
 * through get, through listener counts, and through the secure-clipboard-changed broadcasts the
 * sandbox sends and takes in. Afterwards the config cache and singletons are cleared again.
 */
package com.garsadex.sandbox.business.clipboard;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.getStaticField;
import static org.robolectric.util.ReflectionHelpers.setField;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.IClipboard;
import android.content.IOnPrimaryClipChangedListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ServiceManager;

import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.common.strings.SandboxStrings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** 剪切板沙箱：按 Android 的方式调用 hook 放上去的服务代理 */
@RunWith(RobolectricTestRunner.class)
public class ClipboardSandboxTest {
    /**
     * The sandbox both sends and reads this action. The source package travels in
     * "extra_packagename" and the text as the intent's ClipData.
     */
    private static final String CHANGED = "com.garsadex.action.ACTION_SECURE_CLIPBOARD_CHANGED";
    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();
    /**
     * This is the same object ConfigManager hands to the businesses, so fields written into it
     * take effect at once; changedBroadcastIsReadAndIsolatedPerSourceApp changes mode partway
     * through and sees the effect.
     */
    private final Object config = ConfigManager.getConfig("clipboard");

    /** 三星剪切板服务的替身 */
    public interface SemClipboard extends IInterface {
        void setPrimaryClip(ClipData clip);
    }

    /** MIUI 剪切板服务多出的方法 */
    public interface MiuiClipboard {
        void addData(ClipData clip);

        List<?> getData();
    }

    @Before
    public void setUp() {
        // Singletons are cleared first so each test's start call builds a business against the
        // service and policy set here, not one left from an earlier test.
        resetBusinesses();
        // MyApplication 启动时已装上 hook：换回系统剪切板服务
        setField(app.getSystemService(ClipboardManager.class), "mService",
                IClipboard.Stub.asInterface(ServiceManager.getService(Context.CLIPBOARD_SERVICE)));
        // Every test begins with hooks on, mode 12, a permitted copy length of 0 and no isolated
        // apps. A test that needs another policy calls policy again before starting a business.
        policy(true, 12, 0);
    }

    /** 后面的测试重新读取发布的策略文件，业务单例重新创建 */
    @After
    public void tearDown() {
        setStaticField(ConfigManager.class, "configs", null);
        resetBusinesses();
    }

    /**
     * The Alt and Default businesses keep their singleton in a field named "obj", and the three
     * classes in the loop use "instance"; each name must match its class for the reflective write
     * to work.
     */
    private static void resetBusinesses() {
        setStaticField(ClipboardBusiness.class, "obj", null);
        setStaticField(ClipboardBusinessAlt.class, "obj", null);
        setStaticField(DefaultClipBusiness.class, "obj", null);
        for (Class<?> c : new Class<?>[]{ClipBusiness.class, MiuiClipBusiness.class, SamsungClipBusinessAlt.class}) {
            setStaticField(c, "instance", null);
        }
    }

    /**
     * Writes the four policy fields straight into the config object. An empty varargs list gives
     * an empty isolated set.
     */
    private void policy(boolean hook, int mode, int len, String... isolated) {
        setField(config, "hookEnabled", hook);
        setField(config, "mode", mode);
        setField(config, "permittedCopyLen", len);
        setField(config, "isolatedApps", new HashSet<>(Arrays.asList(isolated)));
    }

    /**
     * Before start this is the system service set in setUp; after a hooking start it is the
     * sandbox proxy.
     */
    private IClipboard service() {
        return getField(app.getSystemService(ClipboardManager.class), "mService");
    }

    private void set(IClipboard svc, String text) throws Exception {
        // This calls the binder method directly with this app's package; the null and zero
        // arguments fill the rest of the platform signature.
        svc.setPrimaryClip(ClipData.newPlainText("text", text), pkg, null, 0, 0);
    }

    private String get(IClipboard svc) throws Exception {
        ClipData clip = svc.getPrimaryClip(pkg, null, 0, 0);
        // Returns null when no clip is held. Otherwise it returns the first item's text as a
        // String, so assertEquals against a String literal compares equal values.
        return clip == null ? null : String.valueOf(clip.getItemAt(0).getText());
    }

    /**
     * Acts as a peer app announcing a clip, then idles the main looper so the sandbox receiver has
     * run before the test reads the clipboard.
     */
    private void changedFrom(String sourcePkg, String text) {
        Intent intent = new Intent(CHANGED).putExtra("extra_packagename", sourcePkg);
        intent.setClipData(ClipData.newPlainText("text", text));
        app.sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
    }

    /** 另一个未持有安全剪切板权限的应用所收到的变化广播 */
    private List<Intent> outsiderReceives() throws Exception {
        // Installs a second package, registers a receiver under its context, and returns the list
        // that receiver fills. The list is live, so callers check it only after idling the looper.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.outsider";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        List<Intent> got = new ArrayList<>();
        app.createPackageContext(info.packageName, 0).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(CHANGED));
        return got;
    }

    /**
     * Keeps the last sent intent whose action matches, or null if there is none; after two CHANGED
     * broadcasts, the second one is returned.
     */
    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            found = action.equals(i.getAction()) ? i : found;
        }
        return found;
    }

    @Test
    public void setIsKeptInSandboxTellsListenersAndBroadcasts() throws Exception {
        ClipboardBusinessAlt.getInstance().start();
        IClipboard svc = service();
        int[] told = {0};
        svc.addPrimaryClipChangedListener(new IOnPrimaryClipChangedListener.Stub() {
            @Override
            public void dispatchPrimaryClipChanged() {
                told[0]++;
            }
        }, pkg, null, 0, 0);
        List<Intent> outsider = outsiderReceives();
        set(svc, "secret");
        assertEquals("secret", get(svc));
        assertTrue(svc.hasPrimaryClip(pkg, null, 0, 0));
        // The count is asserted before the looper is idled, so the listener must be told
        // synchronously inside setPrimaryClip, exactly once.
        assertEquals(1, told[0]);
        shadowOf(getMainLooper()).idle();
        assertTrue(outsider.isEmpty());
        // The outgoing CHANGED broadcast carries the text and this app's own package as its
        // source.
        Intent changed = lastBroadcast(CHANGED);
        assertEquals("secret", changed.getClipData().getItemAt(0).getText());
        assertEquals(pkg, changed.getStringExtra("extra_packagename"));
    }

    @Test
    public void changedBroadcastIsReadAndIsolatedPerSourceApp() throws Exception {
        // With mode 8 and one isolated package, a clip from a peer is readable as sent, while a
        // clip from com.isolated is replaced by the placeholder text.
        policy(true, 8, 0, "com.isolated");
        ClipboardBusinessAlt.getInstance().start();
        IClipboard svc = service();
        changedFrom("com.other", "from other");
        assertEquals("from other", get(svc));
        changedFrom("com.isolated", "hidden");
        assertEquals(SandboxStrings.ISOLATED_CLIPBOARD_TEXT, get(svc));
        // With mode 0, a later peer broadcast is not taken in, so get still returns the
        // placeholder.
        setField(config, "mode", 0);
        changedFrom("com.other", "unread");
        assertEquals(SandboxStrings.ISOLATED_CLIPBOARD_TEXT, get(svc));
        set(svc, "local");
        // The latest CHANGED intent is still the one built by changedFrom, so under mode 0 the
        // local set sends no changed broadcast of its own.
        assertEquals("unread", lastBroadcast(CHANGED).getClipData().getItemAt(0).getText());
    }

    @Test
    public void initResponseIsTakenAndRequestsAreAnswered() throws Exception {
        ClipboardBusinessAlt.getInstance().start();
        // The response action is prefixed with this app's package. Sending it with another source
        // package, "extra_latest" 1 and a clip seeds the sandbox clipboard as a peer's answer.
        Intent respond = new Intent(pkg + ".action.ACTION_RESPOND_SECURE_CLIPBOARD_DATA")
                .putExtra("extra_packagename", "com.other").putExtra("extra_latest", 1);
        respond.setClipData(ClipData.newPlainText("text", "shared"));
        app.sendBroadcast(respond);
        shadowOf(getMainLooper()).idle();
        assertEquals("shared", get(service()));
        // A peer's request names its own response action in "extra_respond_action". The sandbox
        // answers on that action with the held clip, the original source package and the same
        // latest flag.
        app.sendOrderedBroadcast(new Intent("com.garsadex.action.ACTION_REQUEST_SECURE_CLIPBOARD_DATA")
                .putExtra("extra_respond_action", "com.peer.respond"), null);
        shadowOf(getMainLooper()).idle();
        Intent answer = lastBroadcast("com.peer.respond");
        assertEquals("shared", answer.getClipData().getItemAt(0).getText());
        assertEquals("com.other", answer.getStringExtra("extra_packagename"));
        assertEquals(1, answer.getIntExtra("extra_latest", 0));
    }

    @Test
    public void samsungClipboardGetsWhatThePolicyLetsOut() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        ClipData[] written = {null};
        ShadowServiceManager.addBinderService("semclipboard", SemClipboard.class, new SemClipboard() {
            @Override
            public void setPrimaryClip(ClipData clip) {
                written[0] = clip;
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        });
        policy(true, 1, 0);
        ClipboardBusinessAlt.getInstance().start();
        Map<String, IBinder> cache = getStaticField(ServiceManager.class, "sCache");
        // The cached binder is now the hook's, and queryLocalInterface with a null descriptor
        // yields the wrapped SemClipboard.
        SemClipboard sem = (SemClipboard) cache.get("semclipboard").queryLocalInterface(null);
        sem.setPrimaryClip(ClipData.newPlainText("text", "abcdef"));
        assertEquals("abcdef", written[0].getItemAt(0).getText());
        // Trace of the three writes: mode 1 lets "abcdef" through whole, mode 0 with length 3 cuts
        // it to "abc", and mode 0 with length 0 writes nothing, so written stays at the null set
        // just before.
        policy(true, 0, 3);
        sem.setPrimaryClip(ClipData.newPlainText("text", "abcdef"));
        assertEquals("abc", written[0].getItemAt(0).getText());
        written[0] = null;
        policy(true, 0, 0);
        sem.setPrimaryClip(ClipData.newPlainText("text", "abcdef"));
        assertNull(written[0]);
    }

    @Test
    public void miuiAddDataAndGetDataAreSwallowed() throws Throwable {
        // With manufacturer "Xiaomi", the proxy's handler also takes addData and getData. Those
        // methods are invoked through the handler because IClipboard does not declare them.
        ShadowBuild.setManufacturer("Xiaomi");
        ClipboardBusinessAlt.getInstance().start();
        IClipboard svc = service();
        InvocationHandler miui = Proxy.getInvocationHandler(svc);
        ClipData clip = ClipData.newPlainText("text", "m");
        assertNull(miui.invoke(svc, MiuiClipboard.class.getMethod("addData", ClipData.class), new Object[]{clip}));
        // addData returns null and getData returns an empty list, and set and get on the proxy
        // still work normally.
        assertEquals(Collections.emptyList(), miui.invoke(svc, MiuiClipboard.class.getMethod("getData"), null));
        set(svc, "m");
        assertEquals("m", get(svc));
    }

    @Test
    public void hooksDisabledByPolicyInstallNothing() throws Exception {
        // With hooks off, neither business replaces the system service from setUp, so no sandbox
        // clip is kept and get returns null.
        policy(false, 12, 0);
        ClipboardBusinessAlt.getInstance().start();
        ClipboardBusiness.getInstance().start();
        IClipboard svc = service();
        set(svc, "x");
        assertNull(get(svc));
    }

    @Test
    public void defaultBusinessKeepsClipAndIsolates() throws Exception {
        // ClipboardBusiness is checked the same way as the Alt business: the local clip is kept,
        // the broadcast does not reach the outsider, and a clip from an isolated source is shown
        // as the placeholder.
        policy(true, 12, 0, "com.isolated");
        ClipboardBusiness.getInstance().start();
        IClipboard svc = service();
        List<Intent> outsider = outsiderReceives();
        set(svc, "a");
        shadowOf(getMainLooper()).idle();
        assertTrue(outsider.isEmpty());
        assertEquals("a", get(svc));
        assertEquals("a", lastBroadcast(CHANGED).getClipData().getItemAt(0).getText());
        changedFrom("com.isolated", "hidden");
        assertEquals(SandboxStrings.ISOLATED_CLIPBOARD_TEXT, get(svc));
    }
}

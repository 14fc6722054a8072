/*
 * Serves an app's hooked clipboard calls from an in-process current clip and decides what reaches
 * the real system clipboard service. It keeps two slots: clipHistory[0] holds the last system
 * clipboard content, and clipHistory[1] holds the last clip received by broadcast from another
 * app. latestIndex records which slot changed most recently. Config mode bits choose the
 * behaviour. Bit 1 writes clips through unchanged, otherwise a truncated and flagged copy is
 * written when a length limit is set. Bit 2 adopts system clipboard changes, bit 4 broadcasts this
 * app's copies, and bit 8 adopts other apps' broadcast clips. At startup it asks other apps for
 * their secure clip with an ordered broadcast, then answers such requests itself once initialized.
 */
package com.garsadex.sandbox.business.clipboard;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.IOnPrimaryClipChangedListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.base.mirror.clip.IClipboard;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.common.BaseBusiness;
import com.garsadex.sandbox.common.strings.SandboxStrings;
import com.garsadex.sandbox.config.ClipboardConfig;
import com.garsadex.sandbox.hook.clipboard.DefaultClipboardHook;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.sdk.utils.VersionUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import lombok.SneakyThrows;

public class DefaultClipBusiness extends BaseBusiness {
    /**
     * Below Android Q the clip travels in this extra. From Q on, Intent.setClipData carries it
     * (see putClipDataIntoIntent).
     */
    private static final String EXTRA_CLIPDATA = "extra_clipdata";
    private static final String EXTRA_PACKAGENAME = "extra_packagename";
    /**
     * Boolean extra set on the item intent of clips made by interceptClipData, so they can be
     * recognised when they come back from the system clipboard.
     */
    private static final String IS_INTERCEPTED_CLIPDATA = "is_interceptedClipData";
    private static final String LABEL_CLIPBOARD = "text";
    private static final String RESPOND_ACTION_SUFFIX = ".action.ACTION_RESPOND_SECURE_CLIPBOARD_DATA";
    static final String TAG = "DefaultClipBusiness";
    private static DefaultClipBusiness obj;
    private final BroadcastReceiver changedReceiver = new ChangedReceiver(this);
    /**
     * The clip that hooked reads return. It is written by setPrimaryClip, ClipChangeHandler,
     * ChangedReceiver, InitReceiver and resetCurrentClip.
     */
    ClipData currentClip = null;

    final Handler handler = new ClipChangeHandler(this);
    /**
     * False while waiting for another app's reply to the startup request. RequestReceiver answers
     * only when this is true.
     */
    boolean initDone = false;
    private final List<IOnPrimaryClipChangedListener> listeners = new ArrayList<>();
    /**
     * Package name carried with the secure clip. It is used for the isolation check and passed on
     * when answering requests.
     */
    String latestCopiedSecureApp;
    private final BroadcastReceiver requestReceiver = new RequestReceiver(this);
    private final BroadcastReceiver respondReceiver = new InitReceiver(this);
    /**
     * Chosen by detectClipboardApi: useLegacyClipApi selects the B signatures for writes and
     * listener registration.
     */
    private boolean useLegacyClipApi;

    /**
     * Chosen separately for reads, so reads can use the B getter while writes use the A signature.
     */
    private boolean useLegacyGetClip;

    /**
     * When true, every service call uses the C signatures, which also pass the package and user
     * id.
     */
    private boolean useClipboardC;
    private final IOnPrimaryClipChangedListener.Stub listenerStub = new PrimaryClipListenerStub(this);
    private DefaultClipboardHook clipboardHook;
    Context context;
    ClipData[] clipHistory = {null, null};
    ClipboardConfig config = (ClipboardConfig) ConfigManager.getConfig("clipboard");
    /**
     * 0 means the system slot changed last, 1 means the secure slot did.
     */
    int latestIndex = 0;
    private String packageName;
    private IInterface service;
    private int userId;

    private DefaultClipBusiness(DefaultClipboardHook hook) {
        this.clipboardHook = hook;
        initClipboard();
    }

    public static DefaultClipBusiness getInstance(DefaultClipboardHook hook) {
        synchronized (DefaultClipBusiness.class) {
            if (obj == null) {
                obj = new DefaultClipBusiness(hook);
            }
        }
        return obj;
    }

    /**
     * The order matters: the API flags must be set before the first service read, and that read
     * fills the system slot before the secure-data request goes out. The request also sets
     * initDone to false, which keeps this instance's own RequestReceiver from answering until a
     * reply or change arrives.
     */
    private void initClipboard() {
        this.context = SandboxManager.getContext();
        this.packageName = this.context.getPackageName();
        this.service = SandboxManager.getBaseClipBoardManager();
        // Android user id derived from the application uid
        this.userId = this.context.getApplicationInfo().uid / 100000;
        detectClipboardApi();
        this.clipHistory[0] = readSystemClipboard();
        this.latestIndex = 0;
        if ((this.config.getMode() & 2) != 0) {
            this.currentClip = this.clipHistory[0];
        }
        requestSecureData();
        // The request receiver gets a random ordered-broadcast priority between 0 and 999, seeded
        // from the clock, so which ready app answers first varies. The first one to answer aborts
        // the broadcast.
        Random rand = new Random(System.currentTimeMillis());
        IntentFilter requestFilter = new IntentFilter("com.garsadex.action.ACTION_REQUEST_SECURE_CLIPBOARD_DATA");
        requestFilter.setPriority(rand.nextInt(1000));
        this.context.registerReceiver(this.requestReceiver, requestFilter);
        this.context.registerReceiver(this.changedReceiver, new IntentFilter("com.garsadex.action.ACTION_SECURE_CLIPBOARD_CHANGED"));
        startSystemMonitor();
    }

    @Override
    public void initBusiness() {
        if (this.clipboardHook != null) {
            this.clipboardHook.setCallback(new HookCallback(this));
        }
    }

    @SneakyThrows
    Object invokeDefault(Object proxy, Method method, Object... args) {
        String methodName = method.getName();
        String callingPackage = this.packageName;
        SFLogN.info(TAG, "defaultInvoke called");
        if (methodName.equals("setPrimaryClip")) {
            if (args.length >= 2) {
                callingPackage = (String) args[1];
            }
            setPrimaryClip((ClipData) args[0], callingPackage);
            return null;
        } else if (methodName.equals("getPrimaryClip")) {
            if (args != null && args.length >= 1) {
                callingPackage = (String) args[0];
            }
            return getPrimaryClip(callingPackage);
        } else if (methodName.equals("getPrimaryClipDescription")) {
            if (args != null && args.length >= 1) {
                callingPackage = (String) args[0];
            }
            return getPrimaryClipDescription(callingPackage);
        } else if (methodName.equals("hasPrimaryClip")) {
            if (args != null && args.length >= 1) {
                callingPackage = (String) args[0];
            }
            return hasPrimaryClip(callingPackage);
        } else if (methodName.equals("addPrimaryClipChangedListener")) {
            if (args.length >= 2) {
                callingPackage = (String) args[1];
            }
            addPrimaryClipChangedListener((IOnPrimaryClipChangedListener) args[0], callingPackage);
            return null;
        } else if (methodName.equals("removePrimaryClipChangedListener")) {
            removePrimaryClipChangedListener((IOnPrimaryClipChangedListener) args[0]);
        } else if (methodName.equals("hasClipboardText")) {
            if (args != null && args.length >= 1) {
                callingPackage = (String) args[0];
            }
            return hasClipboardText(callingPackage);
        } else if ("UpdateClipboardDB".equals(methodName)) {
            return null;
        } else if ("addData".equals(methodName)) {
            return null;
        } else if ("getData".equals(methodName)) {
            return Collections.EMPTY_LIST;
        }
        return method.invoke(proxy, args);
    }

    public void setPrimaryClip(ClipData clip, String callingPackage) {
        // The current clip is replaced and listeners are notified before the system write. A
        // failed write is only logged, so the app still sees its own copy.
        SFLogN.debug(TAG, "setPrimaryClip");
        this.currentClip = clip;
        dispatchClipChanged();
        // Mode bit 1 writes the clip unchanged. Otherwise a flagged copy cut to permittedCopyLen
        // is written, and a limit of 0 or less leaves the system clipboard untouched. For example,
        // with a limit of 5, "password123" reaches the system as "passw".
        if ((this.config.getMode() & 1) != 0) {
            try {
                if (this.useClipboardC) {
                    IClipboard.IClipboardC.setPrimaryClip.call(this.service, clip, callingPackage, this.userId);
                } else if (this.useLegacyClipApi) {
                    IClipboard.IClipboardB.setPrimaryClip.call(this.service, clip);
                } else {
                    IClipboard.IClipboardA.setPrimaryClip.call(this.service, clip, callingPackage);
                }
            } catch (Exception e) {
                SFLogN.error(TAG, "setPrimaryClip Failed", e);
            }
        } else {
            synchronized (this) {
                if (this.config.getPermittedCopyLen() > 0) {
                    ClipData interceptClip = interceptClipData(clip);
                    try {
                        if (this.useClipboardC) {
                            IClipboard.IClipboardC.setPrimaryClip.call(this.service, interceptClip, callingPackage, this.userId);
                        } else if (this.useLegacyClipApi) {
                            IClipboard.IClipboardB.setPrimaryClip.call(this.service, interceptClip);
                        } else {
                            IClipboard.IClipboardA.setPrimaryClip.call(this.service, interceptClip, callingPackage);
                        }
                    } catch (Exception e) {
                        SFLogN.error(TAG, "setPrimaryClip Failed", e);
                    }
                }
            }
        }
        // Mode bit 4 broadcasts the full, untruncated clip with this app's package name. Only
        // receivers holding PERMISSION_SECURE_CLIPBOARD get it.
        if ((this.config.getMode() & 4) != 0) {
            Intent intent = new Intent("com.garsadex.action.ACTION_SECURE_CLIPBOARD_CHANGED");
            putClipDataIntoIntent(intent, clip);
            putPackageNameIntoIntent(intent, this.context.getPackageName());
            this.context.sendBroadcast(intent, ClipBusiness.PERMISSION_SECURE_CLIPBOARD);
        }
    }

    /**
     * The calling package is ignored. Every caller gets the same current clip, which may be null.
     */
    public ClipData getPrimaryClip(String callingPackage) {
        SFLogN.debug(TAG, "getPrimaryClip");
        return this.currentClip;
    }

    /**
     * Applies the same rule as the system write in setPrimaryClip. Mode bit 1 returns the clip as
     * is, a positive length limit gives a truncated flagged copy, and otherwise the result is
     * null.
     */
    public ClipData filterClipData(ClipData clip) {
        if ((this.config.getMode() & 1) != 0) {
            return clip;
        }
        if (this.config.getPermittedCopyLen() > 0) {
            return interceptClipData(clip);
        }
        return null;
    }

    private ClipDescription getPrimaryClipDescription(String callingPackage) {
        if (this.currentClip != null) {
            return this.currentClip.getDescription();
        }
        return null;
    }

    public boolean hasPrimaryClip(String callingPackage) {
        SFLogN.debug(TAG, "hasPrimaryClip");
        // A clip with zero items counts as empty.
        if (this.currentClip == null || this.currentClip.getItemCount() <= 0) {
            return false;
        }
        return true;
    }

    private void addPrimaryClipChangedListener(IOnPrimaryClipChangedListener listener, String callingPackage) {
        SFLogN.debug(TAG, "addPrimaryClipChangedListener");
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    private void removePrimaryClipChangedListener(IOnPrimaryClipChangedListener listener) {
        SFLogN.debug(TAG, "removePrimaryClipChangedListener");
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }

    private boolean hasClipboardText(String callingPackage) {
        SFLogN.debug(TAG, "hasClipboardText");
        // True only when the first item of the current clip has non-empty text.
        if (this.currentClip == null || this.currentClip.getItemCount() <= 0 || TextUtils.isEmpty(this.currentClip.getItemAt(0).getText())) {
            return false;
        }
        return true;
    }

    /**
     * Probes the reflective signatures in order. If C exists, the B probes are skipped. Any probe
     * that throws leaves its flag false, so calls fall back to the A signature.
     */
    private void detectClipboardApi() {
        try {
            this.useClipboardC = IClipboard.IClipboardC.hasPrimaryClip.isExist();
            if (this.useClipboardC) {
                return;
            }
        } catch (Exception ignored) {
        }
        try {
            this.useLegacyGetClip = IClipboard.IClipboardB.getPrimaryClip.isExist();
        } catch (Exception ignored) {
        }
        try {
            this.useLegacyClipApi = IClipboard.IClipboardB.hasPrimaryClip.isExist();
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the real system clipboard, not the current clip. It returns null when the service call
     * throws.
     */
    final ClipData readSystemClipboard() {
        try {
            if (this.useClipboardC) {
                return IClipboard.IClipboardC.getPrimaryClip.call(this.service, this.packageName, this.userId);
            }
            if (this.useLegacyGetClip) {
                return IClipboard.IClipboardB.getPrimaryClip.call(this.service);
            }
            return IClipboard.IClipboardA.getPrimaryClip.call(this.service, this.packageName);
        } catch (Exception e) {
            SFLogN.error(TAG, "Get SystemClipboard Data Failed", e);
            return null;
        }
    }

    private void requestSecureData() {
        // The reply action is prefixed with this package name, so replies are addressed to this
        // app's respondReceiver and not to other apps.
        String respondAction = this.context.getPackageName() + RESPOND_ACTION_SUFFIX;
        this.context.registerReceiver(this.respondReceiver, new IntentFilter(respondAction));
        this.initDone = false;
        Intent intent = new Intent("com.garsadex.action.ACTION_REQUEST_SECURE_CLIPBOARD_DATA");
        intent.putExtra("extra_respond_action", respondAction);
        // Sent ordered with no permission, so RequestReceivers in other apps are tried one at a
        // time by priority. The first ready one aborts it.
        this.context.sendOrderedBroadcast(intent, null);
    }

    /**
     * Reads the clip from wherever putClipDataIntoIntent stored it for the running Android
     * version. Both sides must use the same rule.
     */
    static ClipData getClipDataFromIntent(Intent data) {
        if (VersionUtils.isQOrLater()) {
            return data.getClipData();
        }
        return data.getParcelableExtra(EXTRA_CLIPDATA);
    }

    static Intent putClipDataIntoIntent(Intent intent, ClipData clip) {
        if (VersionUtils.isQOrLater()) {
            intent.setClipData(clip);
            return intent;
        }
        intent.putExtra(EXTRA_CLIPDATA, clip);
        return intent;
    }

    /**
     * Listeners are copied to an array under the lock and called outside it. Adding or removing a
     * listener during dispatch does not affect the current round. A RemoteException from one
     * listener is logged and the rest are still called. With no listeners it returns at once.
     */
    final void dispatchClipChanged() {
        Object[] listenerArray;
        synchronized (this.listeners) {
            if (this.listeners.size() <= 0) {
                return;
            }
            listenerArray = this.listeners.toArray();
        }
        for (int i = 0; i < listenerArray.length; i++) {
            try {
                ((IOnPrimaryClipChangedListener) listenerArray[i]).dispatchPrimaryClipChanged();
            } catch (RemoteException e) {
                SFLogN.error(TAG, "", e);
            }
        }
    }

    /**
     * Registers listenerStub with the system service using the detected signature. Failure is only
     * logged, and then system changes are not reported.
     */
    private void startSystemMonitor() {
        try {
            if (this.useClipboardC) {
                IClipboard.IClipboardC.addPrimaryClipChangedListener.call(this.service, this.listenerStub, this.packageName, this.userId);
            } else if (this.useLegacyClipApi) {
                IClipboard.IClipboardB.addPrimaryClipChangedListener.call(this.service, this.listenerStub);
            } else {
                IClipboard.IClipboardA.addPrimaryClipChangedListener.call(this.service, this.listenerStub, this.packageName);
            }
        } catch (Exception e) {
            SFLogN.error(TAG, "startSystemClipboardMonitor failed ", e);
        }
    }

    private CharSequence getClipText(ClipData clip) {
        ClipData.Item item = getFirstItem(clip);
        if (item != null) {
            return item.getText();
        }
        return null;
    }

    /**
     * The clip must be non-null. A clip with zero items gives null.
     */
    private ClipData.Item getFirstItem(ClipData clip) {
        if (clip.getItemCount() > 0) {
            return clip.getItemAt(0);
        }
        return null;
    }

    static Intent putPackageNameIntoIntent(Intent intent, String pkgName) {
        if (intent == null) {
            SFLogN.warn(TAG, "putPackageNameIntoIntent failed, reason: intent is null");
            return null;
        }
        intent.putExtra(EXTRA_PACKAGENAME, pkgName);
        return intent;
    }

    static String getPackageNameFromIntent(Intent intent) {
        if (intent != null) {
            return intent.getStringExtra(EXTRA_PACKAGENAME);
        }
        SFLogN.warn(TAG, "getPackageNameFromIntent failed, reason: intent is null");
        return null;
    }

    /**
     * True only when the first item's intent carries the intercept flag. A null clip, a clip with
     * no items, or an item without an intent gives false.
     */
    final boolean isInterceptedClipData(ClipData clip) {
        if (clip == null) {
            SFLogN.warn(TAG, "isInterceptedClipData clipdata is null");
            return false;
        } else if (clip.getItemCount() < 1) {
            return false;
        } else {
            ClipData.Item item = clip.getItemAt(0);
            if (item == null) {
                return false;
            }
            Intent intent = item.getIntent();
            if (intent == null) {
                return false;
            }
            return intent.getBooleanExtra(IS_INTERCEPTED_CLIPDATA, false);
        }
    }

    /**
     * Builds a new plain-text clip from the first item's text, cut to permittedCopyLen when
     * longer. For example, a limit of 3 turns "abcdef" into "abc". The text stays null if the
     * first item has none. The item intent carries the intercept flag.
     */
    private ClipData interceptClipData(ClipData clip) {
        if (clip == null) {
            SFLogN.warn(TAG, "interceptClipData clipdata is null");
            return null;
        }
        CharSequence text = getClipText(clip);
        synchronized (this) {
            if (this.config.getPermittedCopyLen() > 0 && text != null && text.length() > this.config.getPermittedCopyLen()) {
                text = text.subSequence(0, this.config.getPermittedCopyLen());
            }
        }
        Intent intent = new Intent();
        intent.putExtra(IS_INTERCEPTED_CLIPDATA, true);
        return new ClipData(LABEL_CLIPBOARD, new String[]{"text/plain"}, new ClipData.Item(text, intent, null));
    }

    /**
     * Under mode bit 2 the current clip falls back to a fresh system clipboard read. Otherwise it
     * becomes a placeholder plain-text clip from SandboxStrings.
     */
    final void resetCurrentClip() {
        if ((this.config.getMode() & 2) != 0) {
            this.currentClip = readSystemClipboard();
            return;
        }
        this.currentClip = new ClipData(LABEL_CLIPBOARD, new String[]{"text/plain"}, new ClipData.Item(SandboxStrings.ISOLATED_CLIPBOARD_TEXT, null, null));
    }
}

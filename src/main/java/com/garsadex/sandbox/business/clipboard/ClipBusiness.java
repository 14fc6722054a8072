/*
 * Isolates the clipboard of a sandboxed app. Hooked IClipboard calls arrive through invokeDefault,
 * which serves reads from the in-process currentClip and writes to the system clipboard only in
 * the form the config's mode bits allow. Two clips are kept: slot 0 from the system clipboard, and
 * slot 1 from the secure clipboard that sandbox apps share through permission-protected
 * broadcasts; latestIndex tells which was updated last. At construction the class picks the system
 * API variant, reads the system clip, asks other sandbox apps for the secure clip, registers its
 * receivers and starts watching the system clipboard. The receivers, the handler and the hook all
 * write the same package-private fields.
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

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.hook.clipboard.DefaultClipboardHook;
import com.garsadex.sandbox.base.mirror.clip.IClipboard;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.common.BaseBusiness;
import com.garsadex.sandbox.common.strings.SandboxStrings;
import com.garsadex.sandbox.config.ClipboardConfig;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.sdk.utils.VersionUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import lombok.SneakyThrows;

/**
 * 默认的剪切板业务逻辑类
 *
 */
public class ClipBusiness extends BaseBusiness {

    static final String TAG = "DefaultClipBusiness";

    private static final String INTENT_EXTRA_KEY_CLIPDATA = "extra_clipdata";
    private static final String INTENT_EXTRA_KEY_PACKAGENAME = "extra_packagename";
    /**
     * Extra set to true on clips cut down by truncateClipData; isInterceptedClipData and
     * isSystemClipData look for it, so such clips are not taken back as new system data.
     */
    private static final String INTENT_EXTRA_KEY_IS_INTERCEPTED_CLIPDATA = "is_interceptedClipData";
    /**
     * Extra set to true by markSecureClip on clips written to the system clipboard from the
     * sandbox.
     */
    private static final String INTENT_EXTRA_KEY_CLIPDATA_SECURE_IS_LATEST = "key_secure_latest";

    private static final String ACTION_SECURE_CLIPBOARD_CHANGED = "com.garsadex.action.ACTION_SECURE_CLIPBOARD_CHANGED";
    private static final String ACTION_REQUEST_SECURE_CLIPBOARD_DATA = "com.garsadex.action.ACTION_REQUEST_SECURE_CLIPBOARD_DATA";
    /**
     * Suffix only: requestSecureData prefixes the package name, so each app gets its own reply
     * action, e.g. com.example.app.action.ACTION_RESPOND_SECURE_CLIPBOARD_DATA.
     */
    private static final String ACTION_RESPOND_SECURE_CLIPBOARD_DATA = ".action.ACTION_RESPOND_SECURE_CLIPBOARD_DATA";
    /**
     * Extra naming the action a responder must broadcast its reply to.
     */
    static final String INTENT_EXTRA_KEY_RESPOND_ACTION = "extra_respond_action";
	/**
	 * Extra carrying latestIndex in a reply; InitReceiver2 reads it.
	 */
	static final String INTENT_EXTRA_KEY_LATEST = "extra_latest";
    /** 携带安全剪切板数据的广播只发给持有此（签名级）权限的沙盒应用 */
    static final String PERMISSION_SECURE_CLIPBOARD = "com.garsadex.permission.SECURE_CLIPBOARD";


	/**********************************************************************************************/
	/** 默认实现真正限制的地方 */
    // 由于上一次拷贝到安全剪贴板中的包名
	String latestCopiedSecureApp;
	/** 由于存储真正拷贝的是2个数据。 index = 1 就是安全剪贴板。index = 0 就是系统剪贴板的数据了 */
	ClipData[] clipHistory = {null, null};
	/**
	 * 0 when the system slot changed last, 1 when the secure slot did; it is sent in replies, and
	 * InitReceiver2 uses it to choose which clip to show.
	 */
	int latestIndex = 0;
	/**
	 *  currentClip 用于表示当前应用能够看见的剪切板。
	 *	若是安全剪切板，就会是 clipHistory[1]),非则是 clipHistory[0] )
	 */
    ClipData currentClip = null;
    /**
     * Guarded by its own monitor; dispatchClipChanged copies it before calling out.
     */
    private final List<IOnPrimaryClipChangedListener> listeners = new ArrayList<IOnPrimaryClipChangedListener>();
	/**********************************************************************************************/

    Context context;
	/**
	 * Its mode bits decide the flow: bit 1 copies to the system clipboard, bit 2 reads the system
	 * clipboard, bit 4 broadcasts to the secure clipboard, and bit 8 takes in secure clipboard
	 * data.
	 */
	ClipboardConfig config;
    private DefaultClipboardHook clipboardHook;
    /** 实现了 IClipboard 接口的对象 */
    private IInterface clipboardService;
    private String packageName;
    private int userId;

    /**
     * Set by detectClipboardApi; when true, the signature with package and userId is used and both
     * legacy flags stay false.
     */
    private boolean useClipboardC;
    /**
     * Chooses the no-argument getPrimaryClip, for reads only.
     */
    private boolean useLegacyGetClip;
    /**
     * Chooses the no-argument variants of the set, has and listener calls.
     */
    private boolean useLegacyClipApi;

    /**
     * False until a reply or a change broadcast supplies the secure clip; RespondReceiver answers
     * only while it is true.
     */
    boolean initDone = false;
    private final BroadcastReceiver initReceiver = new InitReceiver2(this);
    private final BroadcastReceiver requestReceiver = new RespondReceiver(this);
    private final BroadcastReceiver changedReceiver = new ChangedReceiver2(this);

    /**
     * For what == 1, it re-reads the system clipboard into slot 0.
     */
    final Handler handler = new ClipHandler(this);

    /**
     * Registered with the system clipboard service in startSystemMonitor.
     */
    private final IOnPrimaryClipChangedListener.Stub listenerStub = new SystemClipListener(this);
   /**
    * 按配置重置 currentClip：显示系统剪切板的数据，或给第三方应用一个固定文本的剪切板
    */
    final void resetCurrentClip() {

		// With bit 2 the app sees the live system clipboard; otherwise it gets a fixed plain-text
		// clip, so no real data is shown.
		if ((config.getMode() & 2) != 0) {// 读真实的系统剪切板

			currentClip = readSystemClipboard();

		} else {// 给第三方应用一个固定文本的剪切板

			ClipData.Item item = new ClipData.Item(SandboxStrings.ISOLATED_CLIPBOARD_TEXT, null, null);
			currentClip = new ClipData("text", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);

		}
    }

    /** 单例 */
	private static ClipBusiness instance = null;

    /**
     * Lazily creates the one instance under the class lock; the hook argument is used only on the
     * first call.
     */
    public static ClipBusiness getInstance(DefaultClipboardHook hook) {

		synchronized (ClipBusiness.class) {

			if (instance == null) {
				instance = new ClipBusiness(hook);
			}
		}
        return instance;
    }

    private ClipBusiness(DefaultClipboardHook hook) {

        this.clipboardHook = hook;
        initClipboard();
    }

    private void initClipboard() {

		context = SandboxManager.getContext();

		config = (ClipboardConfig) ConfigManager.getConfig("clipboard");

		packageName = context.getPackageName();
		clipboardService = SandboxManager.getBaseClipBoardManager();

        // Android gives each user a uid range of 100000, so e.g. uid 1010123 gives user 10. This
        // value and the API flags set next must be ready before readSystemClipboard uses them.
        userId = context.getApplicationInfo().uid / 100000;

		/** 剪切板 api 新老兼容 */
		detectClipboardApi();

		/** 当前系统剪切板的数据作为系统剪切板的历史数据
		 *  clipHistory[0] = current system clipboard data */
		clipHistory[0] = readSystemClipboard();
		latestIndex = 0;

		// Without bit 2, currentClip stays null until a secure clip arrives or the app sets one.
		if ((config.getMode() & 2) != 0) {
			// 显示 系统 剪贴板数据给沙盒内部应用
			currentClip = clipHistory[0];
		}

		// 获取当前 安全剪切板 的数据
		requestSecureData();

        // 注册安全剪切板数据的请求 和变化 广播
		Random rand = new Random(System.currentTimeMillis());
		// The request receiver gets a random priority from 0 to 999 on each start, so the order in
		// which sandbox apps see an ordered request varies.
		IntentFilter filter = new IntentFilter(ACTION_REQUEST_SECURE_CLIPBOARD_DATA);
		filter.setPriority(rand.nextInt(1000));

		context.registerReceiver(requestReceiver, filter);
		context.registerReceiver(changedReceiver, new IntentFilter(ACTION_SECURE_CLIPBOARD_CHANGED));

        // Runs last, after the API flags are known.
        startSystemMonitor();
    }

    /**
     * Routes every hooked clipboard call through ClipHookCallback to invokeDefault; without a hook
     * nothing is intercepted.
     */
    @Override
    public void initHooks() {
        if (clipboardHook != null) {
            clipboardHook.setCallback(new ClipHookCallback(this));
        }
    }

    /**
     * 默认的拦截回调函数
     */
    @SneakyThrows
    Object invokeDefault(Object receiver, Method method, Object... args) {

		// Dispatches by method name. pkg defaults to this app and is replaced by the caller's
		// package argument where the signature has one: index 1 for the setter and listener, index
		// 0 for the queries.
		String methodName = method.getName();
        String pkg = packageName;

		SFLogN.info(TAG, "defaultInvoke called");

        if ("setPrimaryClip".equals(methodName)) {//设置主剪切板,需要处理
            if (args.length >= 2) {
                pkg = (String) args[1];
            }
            // Not passed through: the real service is written only inside setPrimaryClip, in the
            // form the mode allows.
            setPrimaryClip((ClipData) args[0], pkg);
            return null;
        } else if ("getPrimaryClip".equals(methodName)) { //获取主剪切板 需要处理
            if (args != null && args.length >= 1) {
                pkg = (String) args[0];
			}
            // Served from currentClip rather than passed straight to the service.
            return getPrimaryClip();
        } else if ("getPrimaryClipDescription".equals(methodName)) { //获取主剪切板描述 需要处理
            //主剪切板描述不操作
            if (args != null && args.length >= 1) {
                pkg = (String) args[0];
			}
            return getPrimaryClipDescription();
        } else if ("hasPrimaryClip".equals(methodName)) { //是否包含主剪切板 需要处理
            if (args != null && args.length >= 1) {
                pkg = (String) args[0];
            }
            return hasPrimaryClip(pkg);
        } else if ("addPrimaryClipChangedListener".equals(methodName)) { //添加主剪切板监听 需要处理
            if (args.length >= 2) {
                pkg = (String) args[1];
            }
            // Kept locally; such listeners are told of changes only by dispatchClipChanged.
            addPrimaryClipChangedListener((IOnPrimaryClipChangedListener) args[0]);
            return null;
        } else if ("removePrimaryClipChangedListener".equals(methodName)) { //移除主剪切板监听 需要处理
            removePrimaryClipChangedListener((IOnPrimaryClipChangedListener) args[0]);
        } else if ("hasClipboardText".equals(methodName)) { //是否包含剪切板内容 需要处理
            if (args != null && args.length >= 1) {
                pkg = (String) args[0];
            }
            return hasClipboardText(pkg);
        } else if ("UpdateClipboardDB".equals(methodName)) { //更新剪切板数据库 不进行处理
			return null;
		} else if ("addData".equals(methodName)) { //添加数据 不进行处理
			return null;
		} else if ("getData".equals(methodName)) {//获取数据 不进行处理
			return Collections.emptyList();
        }

        // Any other method goes to the real service by reflection; @SneakyThrows lets its checked
        // exceptions through undeclared.
        return method.invoke(receiver, args);

    }

    /**
     * Updates the local view and notifies listeners first, then mirrors to the system clipboard
     * per mode, then may broadcast the full clip to other sandbox apps.
     */
    public void setPrimaryClip(ClipData clip, String callingPkg) {
		SFLogN.debug(TAG, "setPrimaryClip");

        currentClip = clip;

		dispatchClipChanged();

		/** 写入系统剪切板的数据*/
        if ((config.getMode() & 1) != 0) {//可以拷贝到系统剪切板 clip

			SFLogN.info(TAG, "setPrimaryClip FLAG_CAN_COPY_TO_SYSTEM_CLIPBOARD:");
			// Bit 1: the system clipboard gets the first item's text, tagged with the secure
			// extra, so getPrimaryClip does not read it back as new system data.
			ClipData secureClip = markSecureClip(clip);

            try {
                if (useClipboardC) {
					IClipboard.IClipboardC.setPrimaryClip.call(clipboardService, secureClip, callingPkg, userId);
                } else if (useLegacyClipApi){
					IClipboard.IClipboardB.setPrimaryClip.call(clipboardService, secureClip);
                } else {
					IClipboard.IClipboardA.setPrimaryClip.call(clipboardService, secureClip, callingPkg);
                }
            } catch (Exception e) {
				SFLogN.error(TAG, "setPrimaryClip Failed", e);
            }

        } else {
            // Without bit 1, a positive limit lets a prefix through; e.g. a limit of 5 turns
            // HelloWorld into Hello.
            if (config.getPermittedCopyLen() > 0) {//允许拷贝到系统剪切板 的数据的大小

				SFLogN.info(TAG, "setPrimaryClip mPermittedCopyLen:" + config.getPermittedCopyLen());
				ClipData secureClip = truncateClipData(clip);

                try {
                    if (useClipboardC) {
						IClipboard.IClipboardC.setPrimaryClip.call(clipboardService, secureClip, callingPkg, userId);
                    } else if (useLegacyClipApi){
						IClipboard.IClipboardB.setPrimaryClip.call(clipboardService, secureClip);
                    } else {
						IClipboard.IClipboardA.setPrimaryClip.call(clipboardService, secureClip, callingPkg);
                    }
                } catch (Exception e) {
					SFLogN.error(TAG, "setPrimaryClip Failed", e);
                }
            } else {

				// With no copy allowed at all, the existing system clip is rewritten with the
				// secure tag; a null system clip leaves the system clipboard untouched.
				ClipData systemClipboard = readSystemClipboard();
				if (systemClipboard != null) {//获取系统剪切板不为空的情况下

					ClipData secureSystemClip = markSecureClip(systemClipboard);

                    if (useClipboardC) {
						IClipboard.IClipboardC.setPrimaryClip.call(clipboardService, secureSystemClip, callingPkg, userId);
                    } else if (useLegacyClipApi){
						IClipboard.IClipboardB.setPrimaryClip.call(clipboardService, secureSystemClip);
                    } else {
						IClipboard.IClipboardA.setPrimaryClip.call(clipboardService, secureSystemClip, callingPkg);
                    }
                }
            }
        }

        // 是否可能复制到安全剪切版
        if ((config.getMode() & 4) != 0) {

			// Bit 4: the uncut clip goes to sandbox apps holding the permission, where
			// ChangedReceiver2 stores it as slot 1.
			Intent intent = new Intent(ACTION_SECURE_CLIPBOARD_CHANGED);
            putClipDataIntoIntent(intent, clip);//此处是 真正的剪切板数据，而不是经过特殊化的
            putPackageNameIntoIntent(intent, context.getPackageName());
            context.sendBroadcast(intent, PERMISSION_SECURE_CLIPBOARD);
			SFLogN.info(TAG, "setPrimaryClip sendBroadcast:" + clip);
        }
    }

    /**
     * Always returns currentClip. With bit 2 it first polls the system clipboard and adopts the
     * clip as slot 0 when the sandbox did not tag it.
     */
    public ClipData getPrimaryClip() {
		SFLogN.debug(TAG, "getPrimaryClip");

		SFLogN.debug(TAG, "getPrimaryClip");
		if ((config.getMode() & 2) != 0) {

			ClipData data = readSystemClipboard();
			SFLogN.info(TAG, "getPrimaryClip data" + data);

			// True means tagged or empty, so nothing is adopted; while slot 1 is null, every
			// polled clip goes to updateClipData.
			if (isSystemClipData(data)) {

				SFLogN.info(TAG, "getPrimaryClip SYSTEM_CLIPBOARD system:" + data);
				SFLogN.info(TAG, "getPrimaryClip SYSTEM_CLIPBOARD secure:" + clipHistory[1]);
			} else {

				updateClipData(data);

				SFLogN.info(TAG, "getPrimaryClip 2:" + markSecureClip(data));
            }
        }

		return currentClip;
	}

    /**
     * Same rule as setPrimaryClip for outgoing data: unchanged with bit 1, truncated with a
     * positive limit, otherwise null.
     */
    public ClipData filterClipData(ClipData clipData) {
		ClipData data = null;

		if ((config.getMode() & 1) != 0) {
			data = clipData;
		} else if (config.getPermittedCopyLen() > 0) {
			data = truncateClipData(clipData);
		}
        return data;
    }

    private ClipDescription getPrimaryClipDescription() {
        ClipDescription clipDescription = null;
        if (currentClip != null) {
            clipDescription = currentClip.getDescription();
        }
        return clipDescription;
    }

    /**
     * The system answer counts only with bit 2 and the local clip only with bit 8, and the result
     * is their OR; e.g. mode 8 with a non-empty currentClip gives true without asking the system.
     */
    public boolean hasPrimaryClip(String callingPkg) {

		SFLogN.info(TAG, "hasPrimaryClip");

        // 找出系统剪贴板是否有数据
		boolean systemClipHasData = false;
		if ((config.getMode() & 2) != 0) {
			if (useClipboardC) {
				systemClipHasData = IClipboard.IClipboardC.hasPrimaryClip.call(clipboardService, callingPkg, userId);
			} else if (useLegacyClipApi) {
				systemClipHasData = IClipboard.IClipboardB.hasPrimaryClip.call(clipboardService);
			} else {
				systemClipHasData = IClipboard.IClipboardA.hasPrimaryClip.call(clipboardService, callingPkg);
			}
			SFLogN.info(TAG, "hasPrimaryClip SYSTEM_CLIPBOARD:" + systemClipHasData);
		}

		boolean currentClipHasData = false;
		if ((config.getMode() & 8) != 0) {
			currentClipHasData = currentClip != null && currentClip.getItemCount() > 0;
			SFLogN.info(TAG, "hasPrimaryClip SECURE_CLIPBOARD:" + currentClipHasData);

			return systemClipHasData || currentClipHasData;
		}

        return systemClipHasData;
    }

    private void addPrimaryClipChangedListener(IOnPrimaryClipChangedListener listener) {
		SFLogN.debug(TAG, "addPrimaryClipChangedListener");
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    private void removePrimaryClipChangedListener(IOnPrimaryClipChangedListener listener) {
		SFLogN.debug(TAG, "removePrimaryClipChangedListener");
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Follows hasPrimaryClip; the local part checks the item count, not whether the item holds
     * text.
     */
    private boolean hasClipboardText(String callingPkg) {

		SFLogN.info(TAG, "hasClipboardText");

		boolean systemClipHasText = false;
		if ((config.getMode() & 2) != 0) {
			if (useClipboardC) {
				systemClipHasText = IClipboard.IClipboardC.hasClipboardText.call(clipboardService, callingPkg, userId);
			} else if (useLegacyClipApi) {
				systemClipHasText = IClipboard.IClipboardB.hasClipboardText.call(clipboardService);
			} else {
				systemClipHasText = IClipboard.IClipboardA.hasClipboardText.call(clipboardService, callingPkg);
			}
			SFLogN.info(TAG, "hasClipboardText SYSTEM_CLIPBOARD:" + systemClipHasText);
		}

		boolean currentClipHasText = false;
		if ((config.getMode() & 8) != 0) {
			currentClipHasText = currentClip != null && currentClip.getItemCount() > 0;
			SFLogN.info(TAG, "hasClipboardText SECURE_CLIPBOARD:" + currentClipHasText);

			return systemClipHasText || currentClipHasText;
		}

        return systemClipHasText;
    }

	/**
	 * Probes the newest signature first, and if it exists returns early so both legacy flags stay
	 * false. A failing probe leaves its flag false, which makes the package-only variant the
	 * fallback.
	 */
	private void detectClipboardApi() {
		// 处理剪切板 API 向前兼容问题
		try {

			useClipboardC = IClipboard.IClipboardC.hasPrimaryClip.isExist();
			if (useClipboardC) return;

		} catch (Exception ignored) {
		}

		try {

			useLegacyGetClip = IClipboard.IClipboardB.getPrimaryClip.isExist();

		} catch (Exception ignored) {
		}

		try {

			useLegacyClipApi = IClipboard.IClipboardB.hasPrimaryClip.isExist();

		} catch (Exception ignored) {
		}
	}

	/**
	 * Uses the variant chosen by detectClipboardApi; any failure gives null, which callers treat
	 * as no data.
	 */
	final ClipData readSystemClipboard() {
		try {
			ClipData clipData = null;
			if (useClipboardC) {
				clipData = IClipboard.IClipboardC.getPrimaryClip.call(clipboardService, packageName, userId);
			} else if (useLegacyGetClip) {
				clipData = IClipboard.IClipboardB.getPrimaryClip.call(clipboardService);
			} else {
				clipData = IClipboard.IClipboardA.getPrimaryClip.call(clipboardService, packageName);
			}
			return clipData;
		} catch (Exception e) {
			SFLogN.error(TAG, "Get SystemClipboard Data Failed", e);
			return null;
		}
	}

    /**
     *  注册应答广播，并请求当前安全剪切板的数据
     */
	private void requestSecureData() {
		// The reply receiver is registered and initDone cleared before the request goes out, so a
		// quick reply from another app's RespondReceiver is not lost.
		String respondAction = context.getPackageName() + ACTION_RESPOND_SECURE_CLIPBOARD_DATA;
		IntentFilter filter = new IntentFilter(respondAction);

		context.registerReceiver(initReceiver, filter);
		initDone = false;

		Intent intent = new Intent(ACTION_REQUEST_SECURE_CLIPBOARD_DATA);
		intent.putExtra(INTENT_EXTRA_KEY_RESPOND_ACTION, respondAction);
		// Ordered, so a responder can abort it before lower-priority apps answer.
		context.sendOrderedBroadcast(intent, null);
	}

    /**
     * Must match putClipDataIntoIntent: both use the Intent's clip data when VersionUtils allows,
     * otherwise the extra.
     */
    static ClipData getClipDataFromIntent(Intent intent) {
        if (VersionUtils.supportsIntentClipData()) {
            return intent.getClipData();
        } else {
            return intent.getParcelableExtra(INTENT_EXTRA_KEY_CLIPDATA);
        }
    }

    static Intent putClipDataIntoIntent(Intent intent, ClipData clip) {
        if (VersionUtils.supportsIntentClipData()) {
            intent.setClipData(clip);
        } else {
            intent.putExtra(INTENT_EXTRA_KEY_CLIPDATA, clip);
        }
        return intent;
    }

    /**
     * Copies the list under the lock and calls out after releasing it, so listeners may add or
     * remove during a callback. A RemoteException from one listener is logged and the rest still
     * run.
     */
    final void dispatchClipChanged() {
        Object[] listenerArray;
        synchronized (listeners) {
            if (listeners.size() <= 0) {
                return;
            }
            listenerArray = listeners.toArray();
        }

        for (int i = 0; i < listenerArray.length; ++i) {
            try {
                ((IOnPrimaryClipChangedListener) listenerArray[i]).dispatchPrimaryClipChanged();
            } catch (RemoteException e) {
				SFLogN.error(TAG, "", e);
            }
        }
    }

    /**
     * Registers listenerStub with the system service using the detected variant; a failure is only
     * logged.
     */
    private void startSystemMonitor() {
        try {
            if (useClipboardC) {
				IClipboard.IClipboardC.addPrimaryClipChangedListener.call(clipboardService, listenerStub, packageName, userId);
            } else if (useLegacyClipApi){
				IClipboard.IClipboardB.addPrimaryClipChangedListener.call(clipboardService, listenerStub);
            } else {
				IClipboard.IClipboardA.addPrimaryClipChangedListener.call(clipboardService, listenerStub, packageName);
            }
        } catch(Exception e) {
			SFLogN.error(TAG, "startSystemClipboardMonitor failed ", e);
        }
    }

    /**
     * 获取剪切板的对应的内容
     */
    private CharSequence getClipText(ClipData clipData) {
        CharSequence text = null;
        ClipData.Item item = getFirstItem(clipData);
        if (item != null) {
            text = item.getText();
        }
        return text;
    }

    /**
     * Callers must pass a non-null clip; an empty clip yields null, and getClipText then returns
     * null text.
     */
    private ClipData.Item getFirstItem(ClipData clipData) {
        ClipData.Item firstItem = null;
        if (clipData.getItemCount() > 0) {
            firstItem = clipData.getItemAt(0);
        }
        return firstItem;
    }

    /**
     * Returns the same intent for chaining, or null when given null.
     */
    static Intent putPackageNameIntoIntent(Intent intent, String packageName) {

        if (intent != null) {
            intent.putExtra(INTENT_EXTRA_KEY_PACKAGENAME, packageName);
            return intent;
        } else {
            SFLogN.warn(TAG, "putPackageNameIntoIntent failed, reason: intent is null");
        }
        return null;
    }

    static String getPackageNameFromIntent(Intent intent) {

        String packageName = null;
        if (intent != null) {
            packageName = intent.getStringExtra(INTENT_EXTRA_KEY_PACKAGENAME);
        } else {
            SFLogN.warn(TAG, "getPackageNameFromIntent failed, reason: intent is null");
        }
        return packageName;
    }

    /**
     * 按照策略拦截剪切板数据
     */
    private ClipData truncateClipData(ClipData clipData) {
        // Keeps only the first item's text, cut to the permitted length, as plain text tagged with
        // the intercepted extra; null in gives null out.
        ClipData truncatedClip = null;
        if (clipData != null) {
            CharSequence text = getClipText(clipData);
            synchronized (this) {//策略，表示当前配置允许拷贝到系统剪切板数据的大小
                if (config.getPermittedCopyLen() > 0 && text != null && text.length() > config.getPermittedCopyLen()) {//不为空的情况下取策略的前多少字符
                    text = text.subSequence(0, config.getPermittedCopyLen());
                }
            }
            Intent intent = new Intent();
            //标记该CLIPDATA是修剪后的剪切板
            intent.putExtra(INTENT_EXTRA_KEY_IS_INTERCEPTED_CLIPDATA, true);

            ClipData.Item secureItem = new ClipData.Item(text, intent, null);
            truncatedClip = new ClipData("text", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, secureItem);
        } else {
            SFLogN.warn(TAG, "interceptClipData clipdata is null");
        }
        return truncatedClip;

    }

    /**
     * 标记该CLIPDATA是安全剪切板
     */
    private ClipData markSecureClip(ClipData clipData) {

        // Like truncateClipData without the cut: first item's text only, as plain text, tagged
        // with the secure extra.
        ClipData secureClip = null;
        if (clipData != null) {
            CharSequence text = getClipText(clipData);

            Intent intent = new Intent();
            //标记该CLIPDATA是安全剪切板
            intent.putExtra(INTENT_EXTRA_KEY_CLIPDATA_SECURE_IS_LATEST, true);
            ClipData.Item secureItem = new ClipData.Item(text, intent, null);
            secureClip = new ClipData("text", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, secureItem);
        } else {
            SFLogN.warn(TAG, "interceptClipData clipdata is null");
        }
        return secureClip;

    }

    /**
     * 判断系统剪切板中的数据是否是沙盒标记过的(安全剪切板或修剪后的数据)，
     * 安全剪切板没有数据时返回 false，数据为空时返回 true
     */
    private boolean isSystemClipData(ClipData clipData) {

        // True means the clip carries either sandbox tag or is null or empty; while no secure clip
        // is known it returns false for every clip.
        boolean marked = false;

	    if (clipHistory[1] == null) {
			marked = false;
        } else if(clipData == null || clipData.getItemCount() < 1 || clipData.getItemAt(0) == null) {
            SFLogN.warn(TAG, "isMarkedSysClipData clipdata is null");
            marked = true;

        }
        else {
            ClipData.Item item = clipData.getItemAt(0);
            Intent intent = item.getIntent();
            if (intent == null) {
                marked = false;
            }
            else {
				boolean isMark = intent.getBooleanExtra(INTENT_EXTRA_KEY_CLIPDATA_SECURE_IS_LATEST, false);
				boolean isCut = intent.getBooleanExtra(INTENT_EXTRA_KEY_IS_INTERCEPTED_CLIPDATA, false);
                marked = isMark || isCut;
            }
        }

        return marked;
    }

    /**
     * Adopts a system clip as slot 0 and as what the app sees, unless the clip is null or carries
     * the intercepted tag.
     */
    private void updateClipData(ClipData clipData) {
        if (clipData == null) {
			SFLogN.info(TAG, "handleMessage clipData is null: ");

        } else if (isInterceptedClipData(clipData)) {// 判断时被特殊处理过的剪切板，就不需要再更新剪切板数据了
			SFLogN.info(TAG, "handleMessage isInterceptedClipData:" + true + " " + clipData);
        } else {
            clipHistory[0] = clipData;
			latestIndex = 0;
            currentClip = clipHistory[0];
			SFLogN.info(TAG, "updateClipData success " + clipData);
        }
    }

    /**
     * 判断是否时被修改过得安全剪切板
     */
    private boolean isInterceptedClipData(ClipData clipData) {

        // Checks only the intercepted extra; each missing level (no items, a null item, no intent)
        // gives false.
        if (clipData == null) {

            SFLogN.warn(TAG, "isInterceptedClipData clipdata is null");
            return false;

        }


        if (clipData.getItemCount() < 1) {//防止获取第一个数据的时候数组越界

            return false;
        }

        ClipData.Item item = clipData.getItemAt(0);
        if (item == null) {
            return false;
        }
        Intent intent = item.getIntent();
        if (intent == null) {
            return false;
        }
        return intent.getBooleanExtra(INTENT_EXTRA_KEY_IS_INTERCEPTED_CLIPDATA, false);

    }

}

/*
 * Follows the same construction-time flow as ClipboardBusiness. It installs the default hook and,
 * on Samsung or MIUI ROMs, their hooks, then creates per-hook businesses. The difference is the
 * default-hook business, which is ClipBusiness, and the Samsung business, SamsungClipBusinessAlt,
 * which receives that ClipBusiness. Its log tag is the same string as ClipboardBusiness, so log
 * lines from the two classes cannot be told apart.
 */
package com.garsadex.sandbox.business.clipboard;

import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.common.BaseBusiness;
import com.garsadex.sandbox.common.ConfigChecker;
import com.garsadex.sandbox.common.util.RomUtils;
import com.garsadex.sandbox.config.ClipboardConfig;
import com.garsadex.sandbox.hook.clipboard.DefaultClipboardHook;
import com.garsadex.sandbox.hook.clipboard.MiuiClipboardHook;
import com.garsadex.sandbox.hook.clipboard.SamsungClipboardHook;
import com.garsadex.sdk.utils.SFLogN;

public class ClipboardBusinessAlt extends BaseBusiness {
    private static final String TAG = "ClipboardBusiness";
    /**
     * Lazily created shared instance, built under the class lock. It is separate from the
     * ClipboardBusiness singleton.
     */
    private static ClipboardBusinessAlt obj = null;
    /**
     * Loaded before the constructor body runs, so initHooks can read it immediately.
     */
    private ClipboardConfig config = (ClipboardConfig) ConfigManager.getConfig("clipboard");
    private DefaultClipboardHook mDefaultClipboardHook;
    private ClipBusiness mDefaultClipBusiness;
    private MiuiClipboardHook mMiuiClipboardHook;
    private MiuiClipBusiness mMiuiClipBusiness;
    private SamsungClipboardHook mSamsungClipboardHook;
    private SamsungClipBusinessAlt mSamsungClipBusiness;

    public static ClipboardBusinessAlt getInstance() {
        synchronized (ClipboardBusinessAlt.class) {
            if (obj == null) {
                obj = new ClipboardBusinessAlt();
            }
        }
        return obj;
    }

    /**
     * Construction installs the hooks, so getInstance alone patches the clipboard.
     */
    public ClipboardBusinessAlt() {
        initHooks();
    }

    public void initHooks() {
        ConfigChecker.checkConfig(this.config);
        if (this.config.isHookEnabled()) {
            SFLogN.info(TAG, "hook clip valid by config," + this.config.toString());
            this.mDefaultClipboardHook = DefaultClipboardHook.getInstance();
            // Install failures are only logged. The corresponding business objects are still
            // created.
            if (installHook(this.mDefaultClipboardHook)) {
                SFLogN.info(TAG, "hook default clipboard success");
            } else {
                SFLogN.error(TAG, "hook default clipboard watermark failed");
            }
            if (RomUtils.isSamsung()) {
                this.mSamsungClipboardHook = SamsungClipboardHook.getInstance();
                if (installHook(this.mSamsungClipboardHook)) {
                    SFLogN.info(TAG, "hook sangsung clipboard success");
                } else {
                    SFLogN.error(TAG, "hook sangsung clipboard failed");
                }
            }
            if (RomUtils.isMiui()) {
                this.mMiuiClipboardHook = MiuiClipboardHook.getInstance();
                if (installHook(this.mMiuiClipboardHook)) {
                    SFLogN.info(TAG, "hook miui clipboard success");
                } else {
                    SFLogN.error(TAG, "hook miui clipboard failed");
                }
            }
            // Reached only when hooks are enabled. ROM-specific businesses depend on which hook
            // fields were set above.
            initBusinesses();
            return;
        }
        SFLogN.warn(TAG, "hook clip invalid by config");
    }

    private void initBusinesses() {
        this.mDefaultClipBusiness = ClipBusiness.getInstance(this.mDefaultClipboardHook);
        if (this.mSamsungClipboardHook != null) {
            // SamsungClipBusinessAlt takes the ClipBusiness built on the previous line, so the
            // order of these calls matters.
            this.mSamsungClipBusiness = SamsungClipBusinessAlt.getInstance(this.mDefaultClipBusiness, this.mSamsungClipboardHook);
        }
        if (this.mMiuiClipboardHook != null) {
            this.mMiuiClipBusiness = MiuiClipBusiness.getInstance(this.mMiuiClipboardHook);
        }
    }

    @Override
    public void initBusiness() {
        if (this.mDefaultClipBusiness != null) {
            this.mDefaultClipBusiness.initBusiness();
            SFLogN.info(TAG, "default clip business initBusiness called");
        }
        if (this.mSamsungClipBusiness != null) {
            this.mSamsungClipBusiness.initBusiness();
            SFLogN.info(TAG, "default clip business sangsun clip initBusiness called");
        }
        if (this.mMiuiClipBusiness != null) {
            this.mMiuiClipBusiness.initBusiness();
            SFLogN.info(TAG, "default clip business miui clip initBusiness called");
        }
    }
}

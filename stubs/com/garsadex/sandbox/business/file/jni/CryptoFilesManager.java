// Stand-in for the native file-encryption hook (a JNI library that encrypts the app's files
// transparently); no served package provides it. It only records that the hook is on and logs the policy.
package com.garsadex.sandbox.business.file.jni;

import android.content.Context;

import com.garsadex.sandbox.config.FileConfig;
import com.garsadex.sdk.utils.SFLogN;

/**
 * 文件加解密 hook（替身）：只记录安装状态并输出策略日志。
 */
public class CryptoFilesManager {

    private static final String TAG = "CryptoFilesManager";

    private static CryptoFilesManager instance;

    private boolean installed;

    public static CryptoFilesManager getInstance() {
        synchronized (CryptoFilesManager.class) {
            if (instance == null) {
                instance = new CryptoFilesManager();
            }
        }
        return instance;
    }

    private CryptoFilesManager() {
    }

    public synchronized void installFileHook(Context context, FileConfig config) {
        if (!installed) {
            installed = true;
            SFLogN.info(TAG, "file hook installed for " + context.getPackageName() + ", " + config);
        }
    }

    public synchronized void onPolicyUpdated(FileConfig config) {
        SFLogN.info(TAG, "policy updated, installed=" + installed + ", " + config);
    }
}

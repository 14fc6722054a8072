/*
 * Singleton entry point for the file sandbox. start() loads the file_operation config, installs
 * the package-manager and storage-volume hooks and, if enabled, the file encryption hooks. It then
 * starts ContentProviderHook and StorageVolumeHook with the hook managers it obtained, and creates
 * the external cache directory. The config field is assigned in start() before initHook runs and
 * is reused by onPolicyChanged, so start comes first. When the config disables hooking, both
 * manager fields stay null, and ContentProviderHook then registers no hooks.
 */
package com.garsadex.sandbox.business.file;

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.hook.manager.HookManager;
import com.garsadex.sandbox.hook.storage.StorageHookManager;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.business.file.jni.CryptoFilesManager;
import com.garsadex.sandbox.common.BaseBusiness;
import com.garsadex.sandbox.common.util.ProcessUtils;
import com.garsadex.sandbox.config.FileConfig;
import com.garsadex.sandbox.receiver.MultiProcessExitReceiver;
import com.garsadex.sdk.utils.SFLogN;

import java.io.File;

/**
 * 文件相关Hook业务。
 * 主要包括：
 * 1、ContentProvider代理；
 * 2、文件加解密处理；
 */

public class FileBusiness extends BaseBusiness {

    private static final String TAG = "FileBusiness";

    private HookManager hookManager;
    private StorageHookManager storageHookManager;
    private FileConfig fileConfig;

    private static FileBusiness instance;

    /**
     * 获取单例
     */
    public static FileBusiness getInstance() {
        // Creation is synchronized on the class, so concurrent first calls build a single
        // instance.
        synchronized (FileBusiness.class) {
            if (instance == null) {
                instance = new FileBusiness();
            }
        }
        return instance;
    }

    private FileBusiness() {
    }

    private void initHook() {
        // Returns early, leaving both managers null, when checkFileConfig reports hooking
        // disabled.
        if (!checkFileConfig()) {
            return;
        }
        //获取hookManager
        hookManager = HookManager.getInstance();

        // hook PackageManager
        if (installHook(hookManager)) {
            SFLogN.info(TAG, "hook PackageManager success in file business");
        } else {
            SFLogN.error(TAG, "hook PackageManager failed in file business");
        }

        // hook StorageVolume
        storageHookManager = StorageHookManager.getInstance();
        if (installHook(storageHookManager)) {
            SFLogN.info(TAG, "hook StorageVolume success in file business");
        } else {
            SFLogN.error(TAG, "hook StorageVolume failed in file business");
        }

        // crypto file hook 加解密，不在隔离进程里工作
        if (!ProcessUtils.isIsolatedProcess()) {
            if (fileConfig.isEnabled()) {
                installCryptoHook();
            }
        } else {
            SFLogN.info(TAG, "Isolated Process, can't Enable File Separate");
        }
    }

    /**
     * 启用文件隔离功能时，安装CryptoFileHook
     */
    private void installCryptoHook() {
        CryptoFilesManager.getInstance().installFileHook(SandboxManager.getContext(), fileConfig);
        if (!ProcessUtils.isIsolatedProcess()) {
            // 注册多进程退出接收者
            MultiProcessExitReceiver.register(SandboxManager.getContext());
        }
    }

    /**
     * 配置未启用hook时返回false
     */
    private boolean checkFileConfig() {
        // A missing config throws instead of returning false, so start() stops before any hook
        // business is created.
        if (null == this.fileConfig) {
            SFLogN.error(TAG, "initHook failed.config is null");
            throw new RuntimeException("config is null");
        }

        if (!fileConfig.isHookEnabled()) {
            SFLogN.warn(TAG, "file sandbox hook invalid by config");
            return false;
        }

        SFLogN.info(TAG, "file sandbox hook valid ,config " + fileConfig.toString());
        return true;
    }

    @Override
    public void start() {
        // Loaded in start rather than in the constructor, so each start call picks up the config
        // that ConfigManager currently holds.
        this.fileConfig = (FileConfig) ConfigManager
                .getConfig("file_operation");
        // Must run before the two hook businesses are built, because it assigns the managers they
        // receive.
        initHook();

        // hook getContentProvider、broadcastIntent、getIntentSender
        new ContentProviderHook(hookManager).start();

        // hook StorageVolume
        new StorageVolumeHook(storageHookManager).start();

        // 创建文件目录
        makeCommonDir();
    }

    private void makeCommonDir() {
        SFLogN.info(TAG, "mkCommonDir");
        // getExternalCacheDir can return null when external storage is unavailable, and that case
        // is logged rather than created.
        File[] dirs = new File[]{
                SandboxManager.getContext().getExternalCacheDir(),
        };

        for (File dir : dirs) {
            if (dir == null) {
                SFLogN.error2(TAG, "mkCommonDir error", "dir is null,please check.");
            } else if (!dir.exists()) {
                // mkdir creates only the last path element, so the logged result is false if the
                // parent directory does not exist.
                SFLogN.info(TAG, "mkCommonDir mkdir cache succ:" + dir.mkdir());
            }
        }
    }

    @Override
    public void onPolicyChanged() {
        // Passes the config object loaded in start to the encryption manager.
        CryptoFilesManager.getInstance().onPolicyUpdated(fileConfig);
    }

}

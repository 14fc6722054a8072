/*
 * Filters the volume list returned by the storage service so that removable volumes are dropped
 * while file isolation is on. The hook registers itself with StorageHookManager under the name
 * getVolumeList. The manager routes matching calls here only while isActive holds, meaning the
 * name is listed in the file config's methods. The result of the superclass invoke is then
 * filtered before it reaches the caller.
 */
package com.garsadex.sandbox.business.file;

import android.os.storage.StorageVolume;

import com.garsadex.sandbox.base.hook.MethodHook;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.config.FileConfig;
import com.garsadex.sandbox.hook.storage.StorageHookManager;
import com.garsadex.sdk.utils.SFLogN;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * StorageVolume Hook：文件隔离开启时，getVolumeList 不返回可移除的存储卷（SD 卡、U 盘），
 * 文件只能写到受加解密保护的内部存储。
 */
class StorageVolumeHook extends MethodHook {

    private static final String TAG = "StorageVolumeHook";

    private final StorageHookManager hookManager;
    private final FileConfig fileConfig;

    StorageVolumeHook(StorageHookManager hookManager) {
        this.hookManager = hookManager;
        // Requires the "file_operation" section to be loaded before construction, because the
        // reference is fetched once here.
        fileConfig = (FileConfig) ConfigManager.getConfig("file_operation");
    }

    void start() {
        // With a null manager the hook is never registered, so nothing routes calls to it.
        if (null != hookManager) {
            hookManager.addHook(this);
        }
    }

    @Override
    public String getMethodName() {
        return "getVolumeList";
    }

    @Override
    public boolean isActive() {
        return fileConfig.isMethodEnable(getMethodName());
    }

    @Override
    public Object invoke(Object receiver, Method method, Object... args) {
        StorageVolume[] volumes = (StorageVolume[]) super.invoke(receiver, method, args);
        // A null result, or isolation switched off, is returned untouched; being routed here alone
        // does not filter.
        if (volumes == null || !fileConfig.isEnabled()) {
            return volumes;
        }
        // Example: [internal, SD card] yields [internal]. A list of only removable volumes yields
        // an empty array, not null.
        List<StorageVolume> kept = new ArrayList<>();
        for (StorageVolume volume : volumes) {
            if (!volume.isRemovable()) {
                kept.add(volume);
            } else {
                SFLogN.info(TAG, "hide removable volume " + volume.getUuid());
            }
        }
        return kept.toArray(new StorageVolume[0]);
    }
}

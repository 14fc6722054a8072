/*
 * Shared entry point for server requests. init stores the application context. startTaskForResult
 * builds an HttpTask, records it by type and runs it on one shared OkHttpClient, and
 * closeTaskWithType cancels the recorded task. The remaining methods parse JSON strings saved in
 * shared preferences. init must run first, because tasks and the preference reads use the stored
 * context.
 */
package com.common.http;

import android.content.Context;

import com.common.util.Utils;
import com.frame_module.model.SharedPreferenceHandler;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * @Description: 请求入口：以 OkHttpClient 执行 HttpTask，并读取已保存的用户与设置信息
 */
public class DataLoader {
    private static DataLoader instance;

    private final OkHttpClient client = new OkHttpClient();
    /**
     * At most one task per type is tracked. A new request of the same type replaces the entry, so
     * a later close cancels only the newest one.
     */
    private final Map<TaskType, HttpTask> tasks = new HashMap<>();
    private Context context;

    public static DataLoader getInstance() {
        synchronized (DataLoader.class) {
            if (instance == null) {
                instance = new DataLoader();
            }
            return instance;
        }
    }

    /**
     * 应用启动时调用，传入应用上下文
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        Utils.init(this.context);
    }

    public void startTaskForResult(TaskType type, Map<String, Object> params, TaskListener listener) {
        // The params map is copied, so later changes by the caller do not reach the task. A null
        // map is passed on as null.
        HttpTask task = new HttpTask(context, type, listener, params == null ? null : new HashMap<>(params));
        synchronized (tasks) {
            tasks.put(type, task);
        }
        task.call(client);
    }

    public void closeTaskWithType(TaskType type) {
        HttpTask task;
        synchronized (tasks) {
            task = tasks.remove(type);
        }
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Counts as logged in when the saved user info is present and not blank.
     */
    public boolean isLogin() {
        return !Utils.isTextEmpty(SharedPreferenceHandler.getUserInfo(context));
    }

    /**
     * 已保存的用户信息中某一项，没有则为 null
     */
    public String getUsetInfoKey(String key) {
        try {
            JSONObject info = new JSONObject(SharedPreferenceHandler.getUserInfo(context));
            // A key present in the JSON gives its value as a string. A missing key, or absent or
            // unparsable info, gives null.
            return info.has(key) ? info.optString(key) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 已保存的学校设置（SettingsGet 的结果），没有则为 null
     */
    public JSONObject getSettingConfig() {
        try {
            return new JSONObject(SharedPreferenceHandler.getSetting(context));
        } catch (Exception e) {
            return null;
        }
    }
}

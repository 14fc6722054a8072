/*
 * Keeps app state in one private preferences file. Most values are strings written by save and
 * read by get, and a few use booleans or a multi-key edit. All writes use apply, so memory changes
 * at once while the disk write happens in the background. No key is namespaced, so each key string
 * must stay unique across methods.
 */
package com.frame_module.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.module.user_module.LoginParamsItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 本地保存的登录、用户、设置等信息
 */
public class SharedPreferenceHandler {
    private static final String NAME = "hbzy";

    private static SharedPreferences prefs(Context context) {
        // Every method opens the same file by name, so all keys share one namespace and
        // removeAllSharedPreference wipes them together.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static void save(Context context, String key, String value) {
        // A get right after this returns the new value, even before the disk write has finished.
        prefs(context).edit().putString(key, value).apply();
    }

    private static String get(Context context, String key) {
        // A key that was never saved reads as null, which DataLoader treats as absent.
        return prefs(context).getString(key, null);
    }

    public static void removeAllSharedPreference(Context context) {
        // Clears every key, including the privacy consent flag, which then reads false again.
        prefs(context).edit().clear().apply();
    }

    /** 是否已同意隐私协议 */
    public static void saveReadPrivacy(Context context, boolean read) {
        prefs(context).edit().putBoolean("readPrivacy", read).apply();
    }

    public static boolean getReadPrivacy(Context context) {
        // Reads false until a value has been saved.
        return prefs(context).getBoolean("readPrivacy", false);
    }

    public static void saveLoginResult(Context context, String result) {
        save(context, "loginResult", result);
    }

    public static void saveUserInfo(Context context, String info) {
        save(context, "userInfo", info);
    }

    public static String getUserInfo(Context context) {
        return get(context, "userInfo");
    }

    public static void saveXPSUserId(Context context, String id) {
        save(context, "xpsUserId", id);
    }

    public static String getXPSUserId(Context context) {
        return get(context, "xpsUserId");
    }

    public static void saveXPSToken(Context context, String token) {
        save(context, "xpsToken", token);
    }

    public static String getXPSToken(Context context) {
        return get(context, "xpsToken");
    }

    /** 推送注册 id */
    public static String getUmengRegistrar(Context context) {
        return get(context, "umengRegistrar");
    }

    /** 登录参数（账号登录或第三方登录），存为 JSON */
    public static void saveLoginParams(Context context, LoginParamsItem item) throws JSONException {
        // Each field goes under its own key. org.json removes a key whose value is null, so a null
        // field is left out of the stored string.
        JSONObject obj = new JSONObject();
        obj.put("unionid", item.unionid);
        obj.put("thirdType", item.thirdType);
        obj.put("userAccount", item.userAccount);
        obj.put("userPassword", item.userPassword);
        obj.put("userType", item.userType);
        save(context, "loginParams", obj.toString());
    }

    public static void saveMallUnread(Context context, String result) {
        save(context, "mallUnread", result);
    }

    public static void saveMsgNotify(Context context, String result) {
        save(context, "msgNotify", result);
    }

    /** 学校设置 */
    public static void saveSetting(Context context, String setting) {
        save(context, "setting", setting);
    }

    public static String getSetting(Context context) {
        return get(context, "setting");
    }

    /** 数据字典 */
    public static void saveDictionary(Context context, String dictionary) {
        save(context, "dictionary", dictionary);
    }

    public static void saveAppMenuBarMsg(Context context, String updateTime, String menuBar) {
        // Time and menu bar go in one edit, so they are applied together.
        prefs(context).edit().putString("appMenuBarTime", updateTime).putString("appMenuBar", menuBar).apply();
    }

    public static void savePushMsg(Context context, String msg) {
        save(context, "pushMsg", msg);
    }
}

/*
 * Static helpers for text checks, phone format, password hashing, device strings and two links
 * read from the saved settings. The context is stored by init, which DataLoader.init calls, and
 * ToastUtils reads it.
 */
package com.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.common.http.DataLoader;

import java.security.MessageDigest;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * @Description: 公共工具
 */
public class Utils {
    /** 应用上下文，由 DataLoader.init 设入 */
    static Context appContext;

    public static void init(Context context) {
        appContext = context;
    }

    public static boolean isTextEmpty(String text) {
        // Whitespace-only text counts as empty: "  " trims to length 0.
        return text == null || text.trim().length() == 0;
    }

    /**
     * 空串或服务器给出的 "null" 都算空
     */
    public static boolean isTextEmptyNull(String text) {
        // The trim never sees null, because isTextEmpty has already returned true for it. " NULL "
        // also counts as empty.
        return isTextEmpty(text) || "null".equalsIgnoreCase(text.trim());
    }

    /**
     * 大陆手机号：1 开头共 11 位
     */
    public static boolean isMobileNO(String text) {
        // The whole string must match: a 1, then a digit from 3 to 9, then nine digits. So
        // "13812345678" passes, while "12812345678" or a 12-digit string fails.
        return text != null && Pattern.matches("1[3-9]\\d{9}", text);
    }

    /**
     * 密码加密（MD5，小写十六进制），失败返回空串
     */
    public static String encryptionPassword(String password) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"))) {
                // Each of the 16 digest bytes becomes two hex digits, giving 32 characters. %02x
                // prints byte -1 as ff and 10 as 0a. A null password ends in the catch and gives
                // "".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getUserAgent(Context context) {
        String version = "";
        try {
            // If the lookup fails, the version stays empty, giving text like "pkg/ (Android 9;
            // model)".
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * 设备标识：新系统不再开放 IMEI，用 ANDROID_ID
     */
    @SuppressLint("HardwareIds")
    public static String getIMEI(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** 隐私政策地址（学校设置中），没有则为空串 */
    public static String getPrivacyPath() {
        return getSettingValue("privacy_url");
    }

    /** 用户协议地址（学校设置中），没有则为空串 */
    public static String getUserAgreementPath() {
        return getSettingValue("user_agreement_url");
    }

    private static String getSettingValue(String key) {
        JSONObject settings = DataLoader.getInstance().getSettingConfig();
        // Missing settings, or a missing key, give an empty string.
        return settings == null ? "" : settings.optString(key);
    }
}

/*
 * Reads the sandbox policy properties from the classpath on the first request and keeps a map from
 * business name to config object. Keys with the clipboard. prefix feed ClipboardConfig, and keys
 * with the file_operation. prefix feed FileConfig, each with the prefix removed. The map is built
 * once under the class lock and reused after that.
 */
package com.garsadex.sandbox.business;

import com.garsadex.sandbox.config.ClipboardConfig;
import com.garsadex.sandbox.config.FileConfig;
import com.garsadex.sdk.utils.SFLogN;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 沙箱策略：从随主代码发布的策略文件读取各业务的配置
 */
public class ConfigManager {

    private static final String TAG = "ConfigManager";
    private static final String POLICY_FILE = "sandbox_policy.properties";

    private static Map<String, Object> configs;

    /**
     * 取名为 name 的配置（"clipboard"、"file_operation"），策略中没有时返回 null
     */
    public static Object getConfig(String name) {
        synchronized (ConfigManager.class) {
            if (configs == null) {
                // A failed load still stores the empty map, so the file is not read again and
                // every lookup returns null.
                configs = loadConfigs();
            }
            return configs.get(name);
        }
    }

    private static Map<String, Object> loadConfigs() {
        Map<String, Object> map = new HashMap<>();
        Properties policy = new Properties();
        try (InputStream in = ConfigManager.class.getClassLoader().getResourceAsStream(POLICY_FILE)) {
            // A missing file gives a null stream. InputStreamReader then throws, and the catch
            // handles it like any other read failure.
            policy.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            SFLogN.error(TAG, "load " + POLICY_FILE + " failed", e);
            return map;
        }
        Properties clipboard = section(policy, "clipboard.");
        // A section with no keys adds no entry, so getConfig returns null for it rather than an
        // empty config.
        if (!clipboard.isEmpty()) {
            map.put("clipboard", new ClipboardConfig(clipboard));
        }
        Properties file = section(policy, "file_operation.");
        if (!file.isEmpty()) {
            map.put("file_operation", new FileConfig(file));
        }
        return map;
    }

    private static Properties section(Properties policy, String prefix) {
        Properties section = new Properties();
        for (String key : policy.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                // For example, under the prefix "clipboard." the key "clipboard.a.b" is stored as
                // "a.b".
                section.setProperty(key.substring(prefix.length()), policy.getProperty(key));
            }
        }
        return section;
    }
}

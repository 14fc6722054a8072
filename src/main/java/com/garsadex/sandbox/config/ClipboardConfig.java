/*
 * Parses the "clipboard" section of the policy properties into private fields that have only
 * getters, which the clipboard hooks and the isolation check query.
 */
package com.garsadex.sandbox.config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * 剪切板策略（"clipboard"）。
 * mode 位：1 可拷贝到系统剪切板，2 读取系统剪切板，4 写入安全剪切板，8 读取安全剪切板
 */
public class ClipboardConfig {

    private boolean hookEnabled;
    private int mode;
    /** 允许拷贝到系统剪切板的最大长度，0 为不允许 */
    private int permittedCopyLen;
    private Set<String> methods;
    /** 从这些应用拷贝的安全剪切板数据在本应用内隔离，不可粘贴 */
    private Set<String> isolatedApps;

    public ClipboardConfig(Properties section) {
        hookEnabled = Boolean.parseBoolean(section.getProperty("hook_enabled", "false"));
        // Absent keys default to 0, and a non-numeric value throws NumberFormatException from the
        // constructor. Example: mode 5 sets bits 1 and 4, meaning copy to the system clipboard and
        // write to the secure clipboard.
        mode = Integer.parseInt(section.getProperty("mode", "0").trim());
        permittedCopyLen = Integer.parseInt(section.getProperty("permitted_copy_len", "0").trim());
        // Lists are comma-separated, and spaces around commas are dropped, but spaces at the very
        // start or end of the value are kept. An absent key splits into one empty string, so the
        // set holds "" rather than being empty.
        methods = new HashSet<>(Arrays.asList(section.getProperty("methods", "").split("\\s*,\\s*")));
        isolatedApps = new HashSet<>(Arrays.asList(section.getProperty("isolated_apps", "").split("\\s*,\\s*")));
    }

    public boolean isHookEnabled() {
        return hookEnabled;
    }

    public int getMode() {
        return mode;
    }

    public int getPermittedCopyLen() {
        return permittedCopyLen;
    }

    public boolean isMethodEnable(String name) {
        return methods.contains(name);
    }

    public boolean isIsolatedApp(String packageName) {
        // A null package is never isolated.
        return packageName != null && isolatedApps.contains(packageName);
    }

    @Override
    public String toString() {
        return "ClipboardConfig{hookEnabled=" + hookEnabled + ", mode=" + mode
                + ", permittedCopyLen=" + permittedCopyLen + ", methods=" + methods
                + ", isolatedApps=" + isolatedApps + "}";
    }
}

/*
 * Parses the "file_operation" section into hookEnabled, the isolation switch enabled, and the set
 * of method names that hooks check through isMethodEnable.
 */
package com.garsadex.sandbox.config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * 文件策略（"file_operation"）
 */
public class FileConfig {

    private boolean hookEnabled;
    /** 文件隔离（加解密、provider 重定向）是否开启 */
    private boolean enabled;
    private Set<String> methods;

    public FileConfig(Properties section) {
        hookEnabled = Boolean.parseBoolean(section.getProperty("hook_enabled", "false"));
        enabled = Boolean.parseBoolean(section.getProperty("enabled", "false"));
        // An empty value splits into a set holding only the empty string, so no real method name
        // matches; spaces around commas are dropped.
        methods = new HashSet<>(Arrays.asList(section.getProperty("methods", "").split("\\s*,\\s*")));
    }

    public boolean isHookEnabled() {
        return hookEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isMethodEnable(String name) {
        return methods.contains(name);
    }

    @Override
    public String toString() {
        return "FileConfig{hookEnabled=" + hookEnabled + ", enabled=" + enabled + ", methods=" + methods + "}";
    }
}

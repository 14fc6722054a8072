/*
 * Decides whether data from a source package must be isolated for an event, by asking the current
 * "clipboard" config whether that package is on its isolated list.
 */
package com.garsadex.sandbox.common.isolate;

import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.config.ClipboardConfig;

/**
 * 应用间隔离事件：按策略判断来自某应用的数据在本应用是否需要隔离
 */
public class IsolateEvents {

    public enum IsolateEvent {
        /** 粘贴在其他应用拷贝到安全剪切板的数据 */
        ISOLATE_EVENT_PASTEBOARD_IN
    }

    /**
     * sourcePackage 中拷贝的安全剪切板数据不可在本应用粘贴时返回 true
     */
    public static boolean needIsolateForEvent(IsolateEvent event, String sourcePackage) {
        ClipboardConfig config = (ClipboardConfig) ConfigManager.getConfig("clipboard");
        // Returns false when the config is absent, the package is null, or the event is null.
        return event == IsolateEvent.ISOLATE_EVENT_PASTEBOARD_IN && config != null
                && config.isIsolatedApp(sourcePackage);
    }
}

// 替身：推送 SDK（com.umeng.message）未在公开仓库提供。只保存别名并回调结果，不连推送服务器。
package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {
    private static PushAgent instance;
    private final Map<String, String> aliases = new HashMap<>();

    public static PushAgent getInstance(Context context) {
        synchronized (PushAgent.class) {
            if (instance == null) {
                instance = new PushAgent();
            }
            return instance;
        }
    }

    /** 设置某类型的别名（每类型一个） */
    public void addAlias(String alias, String type, UTrack.ICallBack callBack) {
        boolean ok = alias != null;
        if (ok) {
            synchronized (aliases) {
                aliases.put(type, alias);
            }
        }
        // The callback runs at once on the caller's thread, whereas the SDK answers later, after
        // its server replies.
        callBack.onMessage(ok, ok ? "alias set" : "alias is null");
    }

    /** 删除某类型的别名，须与已设置的别名相同 */
    public void deleteAlias(String alias, String type, UTrack.ICallBack callBack) {
        boolean ok;
        synchronized (aliases) {
            ok = alias != null && alias.equals(aliases.get(type));
            if (ok) {
                aliases.remove(type);
            }
        }
        callBack.onMessage(ok, ok ? "alias deleted" : "no such alias");
    }
}

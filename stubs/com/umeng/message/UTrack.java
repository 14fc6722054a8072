// 替身：推送 SDK 的回调接口（com.umeng.message）。
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean success, String message);
    }
}

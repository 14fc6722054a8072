package com.garsadex.sdk;

import android.content.Context;
import android.content.IntentFilter;
import android.net.NetworkInfo;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.utils.SFLogN;

/**
 * Singleton that owns at most one broadcast receiver for connectivity and WiFi state actions;
 * listeners can only be registered while started.
 */
public class NetworkMonitor {
    private Context context;
    private NetworkMonitorReceiver networkReceiver = null;

    private NetworkMonitor(){
    }

    private static class InstanceHolder{
        private static final NetworkMonitor instance = new NetworkMonitor();
    }

    /**获取NetworkMonitor的实例对象
     * @return NetworkMonitor的实例对象
     */
    public static final NetworkMonitor getInstance(){
        return InstanceHolder.instance;
    }

    /** 开始网络监听
     * @return void
     */
    public void start(Context callerContext){
        // Called for its side effect of setting up GarsadexCore so the following getContext has a
        // value; the callerContext argument is never used.
        GarsadexCore.getInstance();
        context = GarsadexCore.getContext();
        // Guard keeps repeated start calls from registering a second receiver; the stored context
        // is still replaced each time.
        if(networkReceiver == null) {
            networkReceiver = new NetworkMonitorReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            // Registered on the GarsadexCore context, which stop later uses to unregister, so both
            // must refer to the same context.
            context.registerReceiver(networkReceiver, filter);
        }
    }

    /** 停止网络监听
     * @return void
     */
    public void stop(Context callerContext){
        // Null check makes stop safe to call twice or before start; fields are cleared either way
        // so a later start registers afresh.
        if(networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
        }
        // Dropping the receiver also drops every listener it held; after a restart listeners must
        // be registered again.
        networkReceiver = null;
        context = null;
    }

    /** 注册网络变化监听器
     * @param listener 需要注册的监听器
     * @return boolean, 成功返回true, 失败则返回false
     */
    public boolean registerNetworkListener(NetworkListener listener){
        // Fails when the listener is null or the monitor is not started, though the log only
        // mentions the null listener.
        if((listener != null) && (networkReceiver != null)) {
            return networkReceiver.registerNetworkListener(listener);
        }
        SFLogN.error("NetworkMonitor","Register network monitor fail, NetworkListener is null");
        return false;
    }

    /** 注销网络监听器
     * @param listener 需要注销的监听器
     * @return boolean, 成功返回true, 失败则返回false
     */
    public boolean unregisterNetworkListener(NetworkListener listener){
        // Same two failure cases as registration; after stop this returns false because the
        // receiver is gone.
        if((listener != null) && (networkReceiver != null)) {
            return networkReceiver.unregisterNetworkListener(listener);
        }
        SFLogN.error("NetworkMonitor","Unregister network monitor fail, NetworkListener is null");
        return false;
    }

    /** 注册WiFi状态变化监听器
     * @param listener 需注册的WiFi状态变化监听器
     * @return boolean, 成功返回true, 失败则返回false
     */
    public boolean registerWiFiListener(WiFiStateListener listener){
        // Requires start to have been called; otherwise returns false with a log naming only the
        // null listener.
        if((listener != null) && (networkReceiver != null)) {
            return networkReceiver.registerWiFiListener(listener);
        }
        SFLogN.error("NetworkMonitor","Register wifi change listener fail, WiFiStateListener is null");
        return false;
    }

    /** 注销WiFi状态变化监听器
     * @param listener 需注销的WiFi状态变化监听器
     * @return boolean, 成功返回true, 失败则返回false
     */
    public boolean unregisterWiFiListener(WiFiStateListener listener){
        // Returns false when not started, as well as for a null listener.
        if((listener != null) && (networkReceiver != null)) {
            return networkReceiver.unregisterWiFiListener(listener);
        }
        SFLogN.error("NetworkMonitor","Unregister wifi change listener fail, WiFiStateListener is null");
        return false;
    }

    /**
     * 网络变化监听器。
     *
     */
    public interface NetworkListener {
        /**
         * 网络变化时的回调方法。当网络在变化时，回调这个函数。调用者需要在这个函数中处理
         * 网络变化。
         * @param netInfo 监听到的网络的信息
         * @param isNetConnected 当前网络是否是已连接的。
         * @return void
         */
        void onNetworkChanged(NetworkInfo netInfo, boolean isNetConnected);
    }

    /**
     * WiFi状态变化监听器接口
     *
     */
    public interface WiFiStateListener {

        /**
         * WiFi发生变化时的回调函数
         * @param wifiState current WiFi state
         * @param previousWifiState previous WiFi state
         * @param info network info
         */
        void onWiFiChanged(int wifiState, int previousWifiState, NetworkInfo info);
    }
}

/*
 * Broadcast receiver that fans out connectivity and Wi-Fi state broadcasts to two listener lists.
 * Register returns false for a duplicate listener, and unregister returns false when the listener
 * was absent. Copy-on-write lists let listeners be added or removed on any thread, even during
 * dispatch, without disturbing the loop in progress.
 */
package com.garsadex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.garsadex.sdk.utils.SFLogN;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * NetworkMonitor 注册的广播接收器：把网络变化和 WiFi 状态变化分发给已注册的监听器。
 */
class NetworkMonitorReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkMonitorReceiver";
    private final CopyOnWriteArrayList<NetworkMonitor.NetworkListener> networkListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<NetworkMonitor.WiFiStateListener> wifiListeners = new CopyOnWriteArrayList<>();

    boolean registerNetworkListener(NetworkMonitor.NetworkListener listener) {
        return networkListeners.addIfAbsent(listener);
    }

    boolean unregisterNetworkListener(NetworkMonitor.NetworkListener listener) {
        return networkListeners.remove(listener);
    }

    boolean registerWiFiListener(NetworkMonitor.WiFiStateListener listener) {
        return wifiListeners.addIfAbsent(listener);
    }

    boolean unregisterWiFiListener(NetworkMonitor.WiFiStateListener listener) {
        return wifiListeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is only logged.
        String action = intent.getAction();
        SFLogN.debug(TAG, "onReceive: " + action);
        // Reports the active network as read now rather than from the broadcast's extras.
        // connected is false when the manager or the active network is null.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            boolean connected = info != null && info.isConnected();
            for (NetworkMonitor.NetworkListener listener : networkListeners) {
                listener.onNetworkChanged(info, connected);
            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // Missing state extras default to WIFI_STATE_UNKNOWN. The network info extra may be
            // null and is passed on as it is.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            int previous = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            for (NetworkMonitor.WiFiStateListener listener : wifiListeners) {
                listener.onWiFiChanged(state, previous, info);
            }
        }
    }
}

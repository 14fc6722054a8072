/*
 * Tests NetworkMonitor's start and stop lifecycle and its listener registry. Connectivity and
 * Wi-Fi broadcasts sent through the application must reach registered listeners once the main
 * looper is idled. Each listener appends its arguments to seen, so the list's order and size show
 * exactly what was delivered. The monitor is stopped after every test.
 */
package com.garsadex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The monitor is a singleton, so its listeners and registration would carry into the next test
     * unless stopMonitor runs.
     */
    private final NetworkMonitor monitor = NetworkMonitor.getInstance();
    private final List<Object> seen = new ArrayList<>();
    /**
     * Adds two entries per callback: the NetworkInfo and the connected flag.
     */
    private final NetworkMonitor.NetworkListener net = (info, connected) -> {
        seen.add(info);
        seen.add(connected);
    };
    /**
     * Adds the new and previous Wi-Fi states; the third argument is not recorded.
     */
    private final NetworkMonitor.WiFiStateListener wifi = (state, previous, info) -> {
        seen.add(state);
        seen.add(previous);
    };

    /** 每个测试的 Application 都是新的，监听须在同一测试内停止 */
    @After
    public void stopMonitor() {
        monitor.stop(null);
    }

    @Test
    public void broadcastsReachListeners() {
        monitor.start(null);
        assertTrue(monitor.registerNetworkListener(net));
        assertTrue(monitor.registerWiFiListener(wifi));
        // The expected NetworkInfo is read from the system service so it can be compared with the
        // one delivered.
        NetworkInfo active = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED)
                .putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_ENABLING));
        shadowOf(Looper.getMainLooper()).idle();

        // Four entries means one callback per listener: the active network with true, then ENABLED
        // and ENABLING.
        assertEquals(4, seen.size());
        assertEquals(active, seen.get(0));
        assertEquals(true, seen.get(1));
        assertEquals(WifiManager.WIFI_STATE_ENABLED, seen.get(2));
        assertEquals(WifiManager.WIFI_STATE_ENABLING, seen.get(3));
    }

    @Test
    public void falseResults() {
        // Before start, registration returns false. A second start changes nothing. A null
        // listener, or removing one never added, returns false. Adding the same listener twice
        // returns true then false. After stop, removal returns false because no listener is kept.
        assertFalse(monitor.registerNetworkListener(net));
        assertFalse(monitor.registerWiFiListener(wifi));
        monitor.start(null);
        monitor.start(null);
        assertFalse(monitor.registerNetworkListener(null));
        assertFalse(monitor.unregisterWiFiListener(null));
        assertFalse(monitor.unregisterNetworkListener(net));
        assertTrue(monitor.registerNetworkListener(net));
        assertFalse(monitor.registerNetworkListener(net));
        assertTrue(monitor.unregisterNetworkListener(net));
        assertTrue(monitor.registerNetworkListener(net));
        monitor.stop(null);
        monitor.stop(null);
        assertFalse(monitor.unregisterNetworkListener(net));

        // 停止后广播不再送达；重新开始后旧监听器已不在
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        monitor.start(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(seen.isEmpty());
    }
}

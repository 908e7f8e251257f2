/*
 * Watches Wi-Fi network state broadcasts and, on each real state change, offers the registered
 * external contents one by one until one of them accepts and shows itself. A single instance is
 * built lazily by the holder class on the first getInstance call, and building it registers the
 * receiver on the application context. The receiver remembers the last known state, so repeated
 * broadcasts with the same state trigger nothing. ContentHolder2 picks the contents using the
 * priority map, and they are then checked one at a time through callbacks.
 */
package com.selrotor.booster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * WIFI 连接状态变化后的场景
 * 按优先级依次检查已注册的外部内容，显示第一个有效的内容
 */
public class WifiConnectionPlacement {

    private ContentHolder2<ExternalContent> contents = new ContentHolder2<>();

    /**
     * Weights keyed by content key, such as WiFiExternalWiFiBoost from WifiBoostExternalContent.
     * ContentHolder2.selectContent uses them to pick and order the contents.
     */
    private static Map<String, Integer> priorities = new HashMap<String, Integer>() {
        {
            put("WiFiExternalWiFiBoost", 99);
            put("WiFiExternalWiFiSpeedTest", 90);
            put("WiFiSpeedMonitorAlert", 100);
        }
    };


    private static class Holder {
        private static final WifiConnectionPlacement INSTANCE = new WifiConnectionPlacement();
    }

    private WifiConnectionPlacement() {
        BroadcastReceiver wifiConnectionChangedReciver = new BroadcastReceiver() {
            // Last seen state, starting as DISCONNECTED. It lives in the receiver, which lasts as
            // long as the singleton.
            private NetworkInfo.State wifiState = NetworkInfo.State.DISCONNECTED;

            @Override
            public void onReceive(Context context, Intent intent) {
                // The sticky broadcast delivered at registration only records the current state,
                // so starting while already connected shows nothing.
                if (isInitialStickyBroadcast()) {
                    try {
                        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        NetworkInfo.State currentWifiState = networkInfo.getState();
                        wifiState = currentWifiState;
                    } catch (Exception e) {

                    }
                } else {
                    try {
                        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        NetworkInfo.State currentWifiState = networkInfo.getState();

                        // Only a change counts. For example, CONNECTED after DISCONNECTED calls
                        // showValidContent(true), and any other new state calls it with false. An
                        // exception, such as a missing extra, is swallowed and leaves wifiState
                        // unchanged.
                        if (currentWifiState != wifiState) {
                            Logger3.log("EXTERNAL_RR_PLACEMENT", "WifiConnectionChangedPlacement wifi changed. start check whether " +
                                    "placement is valid");
                            showValidContent(currentWifiState == NetworkInfo.State.CONNECTED);
                        }
                        wifiState = currentWifiState;
                    } catch (Exception e) {

                    }
                }
            }
        };

        AppContext2.getContext().registerReceiver(wifiConnectionChangedReciver, new IntentFilter(WifiManager
                .NETWORK_STATE_CHANGED_ACTION));
    }

    /**
     * JVM class initialization builds the instance once and makes creation thread-safe.
     */
    public static WifiConnectionPlacement getInstance() {
        return Holder.INSTANCE;
    }

    public void registerContent(ExternalContent content) {
        contents.registerContent(content);
    }

    private void showValidContent(boolean isWifiConnected) {
        Logger3.log("EXTERNAL_RR_PLACEMENT", "WifiConnectionChangedPlacement placement valid, try to showContent");
        ContentHolder2.ContentSelection<ExternalContent> container = contents.selectContent(priorities);
        if (container.contents != null && !container.contents.isEmpty()) {
            showNextContent(container.contents.iterator(), isWifiConnected);
        } else {
            Logger3.log("EXTERNAL_RR_PLACEMENT", "WifiConnectionChangedPlacement showContent() failed:doesn't have legal content");
        }
    }

    private void showNextContent(final Iterator<ExternalContent> iterator, final boolean isWifiConnected) {
        // Each invalid content advances the iterator from inside its callback. The first valid one
        // is shown and the rest are never checked, and running out ends silently.
        if (!iterator.hasNext()) {
            return;
        }
        final ExternalContent content = iterator.next();
        content.checkContent(new ExternalContent.Callback() {
            @Override
            public void onResult(boolean isValid) {
                if (isValid) {
                    content.showContent();
                } else {
                    showNextContent(iterator, isWifiConnected);
                }
            }
        }, isWifiConnected);
    }
}

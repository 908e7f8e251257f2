/*
 * Calls one listener when a "net.vallara.autopilot.SESSION_START" broadcast arrives or the
 * "safe_box" provider path changes, as FeatureSupport.markVisited signals. Both registrations are
 * made in the constructor and last until unregister.
 */
package com.selrotor.booster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;

public class ScreenOnMonitor {
    private Context context;
    private ScreenOnListener listener;
    /**
     * Both callbacks do nothing until setListener has been called.
     */
    private BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener != null) {
                listener.onChanged();
            }
        }
    };
    /**
     * Built at field initialization with new Handler(), so the monitor must be created on a thread
     * with a looper.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (listener != null) {
                listener.onChanged();
            }
        }
    };

    public ScreenOnMonitor(Context context) {
        this.context = context;
        register();
    }

    public void setListener(ScreenOnListener listener) {
        this.listener = listener;
    }

    /**
     * Call once when done; unregistering a receiver that is no longer registered throws
     * IllegalArgumentException.
     */
    public void unregister() {
        if (sessionReceiver != null && context != null) {
            context.unregisterReceiver(sessionReceiver);
        }
        if (contentObserver != null && context != null) {
            context.getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    private void register() {
        context.registerReceiver(sessionReceiver, new IntentFilter("net.vallara.autopilot.SESSION_START"));
        // true also reports changes to paths below "safe_box".
        context.getContentResolver().registerContentObserver(InterstitialAdProxyProvider.buildPathUri("safe_box"), true, contentObserver);
    }

    public interface ScreenOnListener {
        void onChanged();
    }
}

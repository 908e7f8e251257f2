/*
 * Turns session start and end broadcasts into start and end notifications on the inherited usage
 * source, and takes total usage time from SessionManager2.
 */
package com.selrotor.booster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 通过广播来对session状态变化进行监听
 */
public class SessionBroadcastReceiver2 extends AbstractUsageSource {

    /**
     * The receiver is anonymous and registered in the constructor with no reference kept, so this
     * class cannot unregister it. Only broadcasts sent under the SessionPermissions permission
     * arrive, and the null handler runs onReceive on the main thread.
     */
    public SessionBroadcastReceiver2(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("hs.app.session.SESSION_START");
        intentFilter.addAction("hs.app.session.SESSION_END");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("hs.app.session.SESSION_START".equals(intent.getAction())) {
                    // When the session ID extra is missing, the event gets ID 0.
                    SessionBroadcastReceiver2.this.notifyStart(new SessionEvent(intent.getIntExtra("hs.app.session.SESSION_ID", 0)));
                } else if ("hs.app.session.SESSION_END".equals(intent.getAction())) {
                    SessionBroadcastReceiver2.this.notifyEnd(new SessionEvent(intent.getIntExtra("hs.app.session.SESSION_ID", 0)));
                }
            }
        }, intentFilter, SessionPermissions.getPermission(context), null);
    }

    @Override
    public float getTotalUsageSeconds() {
        return SessionManager2.getInstance().getTotalUsageSeconds();
    }
}

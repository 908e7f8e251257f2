/*
 * Watches SessionManager2's start and end URIs through ContentObservers and passes a session ID to
 * the listener for each change. register creates each observer only if its field is null, then
 * registers both on the given Handler. unregister removes both observers and clears the fields, so
 * a later register builds new ones.
 */
package com.selrotor.booster;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

/**
 * 监听session相关ContentProvider的变化，并回调给listener
 */
public class SessionObserver {

    public interface SessionListener {
        void onSessionStart(int sessionId);

        void onSessionEnd(int sessionId);
    }

    private Context context;
    private SessionListener listener;

    private ContentObserver startObserver;
    private ContentObserver endObserver;

    public SessionObserver(Context ctx, SessionListener listener) {
        this.context = ctx;
        this.listener = listener;
    }

    public void register(Handler handler) {
        if (startObserver == null) {
            startObserver = new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    // This callback has no URI to read an ID from, so it reports SessionManager2's
                    // total session count.
                    listener.onSessionStart(SessionManager2.getInstance().getTotalSessionCount());
                }

                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    Log.i("HSSessionObserver", "session start, uri = " + uri);
                    int sid;
                    try {
                        // The ID is the URI's last path segment; for example, a URI ending in /12
                        // gives 12. A non-numeric segment falls back to the total session count.
                        sid = Integer.parseInt(uri.getLastPathSegment());
                    } catch (NumberFormatException e) {
                        Logger3.error("HSSessionObserver error:" + e.getMessage());
                        sid = SessionManager2.getInstance().getTotalSessionCount();
                    }
                    listener.onSessionStart(sid);
                }
            };
        }

        if (endObserver == null) {
            endObserver = new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    listener.onSessionEnd(SessionManager2.getInstance().getTotalSessionCount());
                }

                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    Log.i("HSSessionObserver", "session end, uri = " + uri);
                    int sid;
                    try {
                        sid = Integer.parseInt(uri.getLastPathSegment());
                    } catch (NumberFormatException e) {
                        Logger3.error("HSSessionObserver error:" + e.getMessage());
                        // SessionStats.getSessionId also returns SessionManager2's total session
                        // count, so both observers fall back to the same value.
                        sid = SessionStats.getSessionId();
                    }
                    listener.onSessionEnd(sid);
                }
            };
        }

        // Passing true also delivers changes to any URI below the start or end URI.
        context.getContentResolver().registerContentObserver(SessionManager2.getInstance().getStartUri(), true, startObserver);
        context.getContentResolver().registerContentObserver(SessionManager2.getInstance().getEndUri(), true, endObserver);
    }

    public void unregister() {
        if (startObserver != null) {
            context.getContentResolver().unregisterContentObserver(startObserver);
            startObserver = null;
        }

        if (endObserver != null) {
            context.getContentResolver().unregisterContentObserver(endObserver);
            endObserver = null;
        }
    }

}

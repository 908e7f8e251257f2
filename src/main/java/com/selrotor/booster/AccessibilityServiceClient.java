package com.selrotor.booster;

import android.view.accessibility.AccessibilityEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's side of its accessibility service. The service reports here when the system connects
 * it, forwards every event, and reports when it goes away; features register listeners to wait
 * for the user to switch the service on and to read the screen while it runs. Calls arrive on the
 * main thread, where the system delivers the service's callbacks.
 */
public class AccessibilityServiceClient {

    /** Error code passed to onError when the running service is disconnected. */
    private static final int ERROR_SERVICE_DISCONNECTED = 1;

    private static final AccessibilityServiceClient INSTANCE = new AccessibilityServiceClient();

    // Listeners remove themselves from inside their callbacks, so iteration works on a snapshot.
    private final List<AccessibilityListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean connected;

    public interface AccessibilityListener {
        void onReady();

        void onEvent(AccessibilityEvent event);

        void onError(int code, String reason);
    }

    public static AccessibilityServiceClient getInstance() {
        return INSTANCE;
    }

    /**
     * True when the user has switched the app's service on in the system settings, whether or not
     * it is connected yet.
     */
    public boolean isAccessibilityEnabled() {
        return PermissionHelper.isAccessibilityEnabled();
    }

    /**
     * True while the service is connected in this process, so events will arrive.
     */
    public boolean isAccessibilityAvailable() {
        return connected;
    }

    public void addListener(AccessibilityListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AccessibilityListener listener) {
        listeners.remove(listener);
    }

    void onServiceConnected() {
        connected = true;
        for (AccessibilityListener listener : listeners) {
            listener.onReady();
        }
    }

    void onAccessibilityEvent(AccessibilityEvent event) {
        for (AccessibilityListener listener : listeners) {
            listener.onEvent(event);
        }
    }

    void onServiceDisconnected() {
        // Only a connected service can be lost; a second report changes nothing.
        if (!connected) {
            return;
        }
        connected = false;
        for (AccessibilityListener listener : listeners) {
            listener.onError(ERROR_SERVICE_DISCONNECTED, "Accessibility service disconnected");
        }
    }
}

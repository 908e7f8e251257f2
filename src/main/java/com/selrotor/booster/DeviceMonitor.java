package com.selrotor.booster;

import java.util.List;

/**
 * Offers the game center's session-start dialogs: at each session start, the callbacks that its
 * DialogCallbackProvider lists for event 0 are asked in order, and the first one ready and not
 * yet showing is shown. No provider is set until the game center sets one.
 */
public class DeviceMonitor {
    private static final DeviceMonitor INSTANCE = new DeviceMonitor();
    private volatile GameCenterDialogs.DialogCallbackProvider provider;

    public static DeviceMonitor getInstance() {
        return INSTANCE;
    }

    public void setProvider(GameCenterDialogs.DialogCallbackProvider provider) {
        this.provider = provider;
    }

    /** Returns the callback that gets the turn, or null. */
    public GameCenterDialogs.DialogCallback show() {
        GameCenterDialogs.DialogCallbackProvider current = provider;
        List<GameCenterDialogs.DialogCallback> callbacks = current == null ? null : current.getCallbacks(0);
        if (callbacks != null) {
            for (GameCenterDialogs.DialogCallback callback : callbacks) {
                if (callback.isReady() && !callback.isShowing()) {
                    return callback;
                }
            }
        }
        return null;
    }
}

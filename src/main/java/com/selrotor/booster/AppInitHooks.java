package com.selrotor.booster;

/**
 * Callbacks run once the app framework is up, see AppContext2.addInitListener.
 */
public final class AppInitHooks {

    private AppInitHooks() {
    }

    public interface Listener {
        /**
         * @param sid id of the first session started in this process
         */
        void onInit(String sid);
    }
}

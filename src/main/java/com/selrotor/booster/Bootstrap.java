package com.selrotor.booster;

/**
 * Work done at the start of every session: brings the remote configuration up to date.
 */
public class Bootstrap {

    public static void start() {
        RemoteConfig.refresh();
    }
}

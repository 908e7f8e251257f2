/*
 * Checks for internet access by running the system ping binary against a short host list on a
 * background thread, and reports to a ConnectivityCallback. The shared volatile state field lets
 * the first outcome claim the result: 1 for a successful ping, 2 when every host fails, 3 when the
 * 5-second timeout runs first. stop removes pending Handler callbacks, which drops an undelivered
 * result or timeout but leaves the ping thread running.
 */
package com.selrotor.booster;

import android.os.Handler;

import java.io.IOException;

public class NetworkConnectivityChecker {

    private static final String pingHosts[] = new String[]{
            "www.google.com",
            "www.apple.com",
            "www.bing.com",
    };
    private ConnectivityCallback listener;
    /**
     * The Handler is bound to the constructing thread, so that thread needs a Looper; posted
     * results run there.
     */
    private Handler handler = new Handler();

    /**
     * 0 means no outcome has been claimed yet.
     */
    private volatile int state = 0;

    public void setListener(ConnectivityCallback listener) {
        this.listener = listener;
    }

    public void start2() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Hosts are tried in order, and the loop returns on the first success, so later
                // hosts are not pinged.
                for (String host : pingHosts) {
                    if (ping(host)) {
                        if (state == 0) {
                            state = 1;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onResult(true);
                                    }
                                }
                            });
                        }
                        return;
                    }
                }
                // Reached only when every ping failed.
                if (state == 0) {
                    state = 2;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onResult(false);
                            }
                        }
                    });
                }
            }
        }).start();
        // After 5000 ms on the Handler thread, this reports no connectivity if no ping outcome has
        // claimed the state yet.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == 0) {
                    state = 3;
                    if (listener != null) {
                        listener.onResult(false);
                    }
                }
            }
        }, 5000);
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    private boolean ping(String ip) {
        // -c 1 sends a single packet and -w 1 limits the run to about one second, so each host
        // costs roughly a second before the next is tried.
        String cmd = String.format("/system/bin/ping -c 1 -w 1 %s", ip);
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
            // Exit status 0 means a reply arrived; any other status, or an exception, counts as
            // unreachable.
            int status = process.waitFor();
            if (status == 0) {
                return true;
            } else {
                return false;
            }
        } catch (IOException | InterruptedException e) {
            return false;
        } finally {
            if (process != null) {
                // The child process is destroyed on every path, including after a timeout or an
                // exception.
                process.destroy();
            }
        }
    }

    public interface ConnectivityCallback {
        void onResult(boolean hasConnectivity);
    }

}

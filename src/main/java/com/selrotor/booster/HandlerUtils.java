package com.selrotor.booster;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Small helpers of the device library: the handler a callback is posted on, comparisons, and the
 * network and screen state the monitors and updates depend on.
 */
public class HandlerUtils {
    private static Map<Integer, String> packagesByUid;

    /**
     * The handler given, else one on the calling thread's looper, else one on the main looper: a
     * caller without a handler hears back on its own thread when that thread can take posts.
     */
    public static Handler resolveHandler(Handler handler) {
        if (handler != null) {
            return handler;
        }
        Looper looper = Looper.myLooper();
        return new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public static int compareInts(int first, int second) {
        return Integer.compare(first, second);
    }

    public static int compareLong(long first, long second) {
        return Long.compare(first, second);
    }

    /** Deletes the file or empty folder at path; false when nothing was deleted. */
    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    public static String getPackageName() {
        return AppContextHolder.getContext().getPackageName();
    }

    /** True when the device is connected through Wi-Fi. */
    public static boolean isWifiAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** True when the device is online through mobile data alone. */
    public static boolean isMobileOnly() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) AppContextHolder.getContext().getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isInteractive();
    }

    /**
     * True while the user is using the device: the screen is on and unlocked. Data spent
     * otherwise counts as spent in the background.
     */
    public static boolean isForeground() {
        KeyguardManager keyguardManager = (KeyguardManager) AppContextHolder.getContext().getSystemService(Context.KEYGUARD_SERVICE);
        return isScreenOn() && (keyguardManager == null || !keyguardManager.isKeyguardLocked());
    }

    /**
     * The installed apps by uid, read once and kept until resetPending; apps sharing a uid share
     * its traffic counter, so the uid maps to the first of them.
     */
    public static synchronized Map<Integer, String> getPackagesByUid() {
        if (packagesByUid == null) {
            Map<Integer, String> packages = new HashMap<>();
            for (ApplicationInfo app : AppContextHolder.getContext().getPackageManager().getInstalledApplications(0)) {
                if (!packages.containsKey(app.uid)) {
                    packages.put(app.uid, app.packageName);
                }
            }
            packagesByUid = packages;
        }
        return new HashMap<>(packagesByUid);
    }

    /** Drops the apps read by getPackagesByUid, so the next reading sees installs and removals. */
    public static synchronized void resetPending() {
        packagesByUid = null;
    }

    /**
     * True while some app plays music: a music player is then kept running, since stopping it
     * would cut the music off.
     */
    public static boolean isMusicPlayerAllowed() {
        AudioManager audioManager = (AudioManager) AppContextHolder.getContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.isMusicActive();
    }

    /** Drops the cached uid table when the top-app monitor stops, so an idle process keeps none. */
    public static synchronized void release() {
        packagesByUid = null;
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) AppContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}

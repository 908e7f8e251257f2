package com.selrotor.booster;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * Judges the CPU temperature for the cooler's screens: where the safe and the danger range start,
 * whether the CPU runs normally now, the colour that shows it, and the memory line shown with it.
 * Also holds the prefs of the cooler's result page.
 */
public class PowerSaveChecker {
    /** Degrees Celsius from which the CPU runs warm, and hot. */
    private static final int SAFE_THRESHOLD = 40;
    private static final int DANGER_THRESHOLD = 50;

    /**
     * The result page's counters: clicks on its button, permission alerts shown, the flash shown.
     */
    public static InterProcessPreferences getPrefs() {
        return InterProcessPreferences.create(AppContext2.getContext(), "optimizer_cpu_result");
    }

    public static int getSafeThreshold() {
        return SAFE_THRESHOLD;
    }

    public static int getDangerThreshold() {
        return DANGER_THRESHOLD;
    }

    /**
     * True while the CPU is cooler than the warm range, so there is nothing to cool.
     */
    public static boolean isActive() {
        return TemperatureProvider.getInstance().getCpuTemperature() < SAFE_THRESHOLD;
    }

    /**
     * Red when hot, orange when warm, the theme colour otherwise.
     */
    public static int getTargetColor() {
        float celsius = TemperatureProvider.getInstance().getCpuTemperature();
        Context context = AppContext2.getContext();
        if (celsius >= DANGER_THRESHOLD) {
            return ContextCompat.getColor(context, R.color.le);
        } else if (celsius >= SAFE_THRESHOLD) {
            return ContextCompat.getColor(context, R.color.gc);
        }
        return ThemeUtils.getThemeColor();
    }

    /**
     * The share of the memory in use, e.g. "Memory used: 63%".
     */
    public static String getMemoryText(Context context) {
        long total = MemoryUtils.readTotalMemory();
        int percent = total <= 0 ? 0 : (int) ((total - MemoryUtils.getAvailableMemory()) * 100 / total);
        return context.getString(R.string.cpu_memory_used, percent);
    }
}

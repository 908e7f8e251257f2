package com.selrotor.booster;

import com.tormerio.device.clean.memory.HSAppMemory;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the apps the last CPU scan found and estimates how many degrees stopping them takes off
 * the CPU: each stopped app takes a share of the heat above a CPU at rest. Stopping apps cools the
 * CPU over minutes, so the cooler shows this estimate instead of a reading taken at once.
 */
public class MemoryUsageEstimator {
    /** A CPU at rest runs about this warm; only the heat above it comes from the apps. */
    private static final float REST_CELSIUS = 30f;
    /** Share of the heat above rest each stopped app takes, and the most all of them take. */
    private static final float SHARE_PER_APP = 0.1f;
    private static final float MAX_SHARE = 0.5f;
    /** A cooling counts as recent, and is not offered again, for this long. */
    private static final long COOLED_MILLIS = 30 * 60 * 1000L;

    private static final MemoryUsageEstimator INSTANCE = new MemoryUsageEstimator();

    private final List<HSAppMemory> memoryList = new ArrayList<>();
    private int estimatedDrop;

    public static MemoryUsageEstimator getInstance() {
        return INSTANCE;
    }

    public static float convertTemperature(float celsius) {
        return celsius * 1.8f + 32;
    }

    public synchronized void updateMemoryList(List<HSAppMemory> apps) {
        memoryList.clear();
        memoryList.addAll(apps);
    }

    public synchronized List<HSAppMemory> getMemoryList() {
        return new ArrayList<>(memoryList);
    }

    /**
     * True while the last cooling is recent.
     */
    public boolean isCooled() {
        return System.currentTimeMillis() - CpuCoolerPrefs.getLastCoolTime() < COOLED_MILLIS;
    }

    /**
     * Degrees Celsius the cooling takes off. estimate makes a new estimate from the scanned apps
     * and the present temperature; otherwise the last one is returned.
     */
    public synchronized int getTemperature(boolean estimate) {
        if (estimate) {
            float heat = Math.max(0f, TemperatureProvider.getInstance().getCpuTemperature() - REST_CELSIUS);
            float share = Math.min(memoryList.size() * SHARE_PER_APP, MAX_SHARE);
            estimatedDrop = Math.round(heat * share);
            // Any stopped app on a warm CPU takes at least a degree off.
            if (estimatedDrop == 0 && heat >= 1 && !memoryList.isEmpty()) {
                estimatedDrop = 1;
            }
        }
        return estimatedDrop;
    }
}

package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * The CPU temperature in degrees Celsius: the hottest CPU sensor among the kernel's thermal zones,
 * or, where the system hides them, the battery's temperature, which follows the CPU's heat.
 */
public class TemperatureProvider {
    private static final String THERMAL_DIR = "/sys/class/thermal";
    /** Sensor types of the thermal zones that measure the CPU. */
    private static final String[] CPU_ZONE_TYPES = {"cpu", "tsens", "soc", "mtktscpu", "exynos", "core"};
    /** The zones are read again only when the last reading is older than this. */
    private static final long READ_INTERVAL_MILLIS = 2000;

    private static volatile TemperatureProvider instance;

    private float temperature;
    private long readTime;

    public static TemperatureProvider getInstance() {
        if (instance == null) {
            synchronized (TemperatureProvider.class) {
                if (instance == null) {
                    instance = new TemperatureProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Takes the first reading at start-up, off the main thread, so that the first screen showing
     * the temperature does not wait on the sensor files.
     */
    public static void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getInstance().getCpuTemperature();
            }
        }, "TemperatureProvider").start();
    }

    public synchronized float getCpuTemperature() {
        long now = System.currentTimeMillis();
        if (readTime == 0 || now - readTime >= READ_INTERVAL_MILLIS) {
            float cpu = readCpuZones();
            temperature = cpu > 0 ? cpu : readBattery();
            readTime = now;
        }
        return temperature;
    }

    private static float readCpuZones() {
        File[] zones = new File(THERMAL_DIR).listFiles();
        float hottest = 0;
        if (zones == null) {
            return hottest;
        }
        for (File zone : zones) {
            if (!zone.getName().startsWith("thermal_zone")) {
                continue;
            }
            String type = readLine(new File(zone, "type"));
            if (type == null || !isCpuZone(type.toLowerCase())) {
                continue;
            }
            String value = readLine(new File(zone, "temp"));
            if (value == null) {
                continue;
            }
            try {
                float celsius = Float.parseFloat(value.trim());
                // Most kernels report millidegrees, a few whole degrees.
                if (celsius > 1000) {
                    celsius /= 1000;
                }
                // Zones that are off or broken report 0 or nonsense.
                if (celsius > 0 && celsius < 150 && celsius > hottest) {
                    hottest = celsius;
                }
            } catch (NumberFormatException e) {
                Logger3.log("TemperatureProvider", zone + ": " + value);
            }
        }
        return hottest;
    }

    private static boolean isCpuZone(String type) {
        for (String cpuType : CPU_ZONE_TYPES) {
            if (type.contains(cpuType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The battery temperature of the sticky battery broadcast, in tenths of a degree there.
     */
    private static float readBattery() {
        Context context = AppContext2.getContext();
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 0;
        }
        return battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
    }

    private static String readLine(File file) {
        if (!file.canRead()) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            return reader.readLine();
        } catch (IOException e) {
            return null;
        }
    }
}

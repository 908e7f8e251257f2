/*
 * Keeps a process-wide snapshot of battery state and turns it into a remaining-time estimate. The
 * single instance, built lazily through the holder, reads the rated capacity by reflection,
 * registers for battery-change broadcasts and applies the current sticky broadcast at once, so the
 * fields are filled before the first query. Each broadcast updates level, scale, voltage,
 * temperature, technology and the derived percent. The remaining-time getters multiply that
 * percent by the product of charge, discharge and screen factors, all recomputed on every call.
 */
package com.selrotor.booster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class BatteryMonitor2 {

    private int batteryLevel;
    private int batteryVoltage;
    private int batteryTemperature;
    private int batteryScale;
    private String batteryTechnology;
    /**
     * Starts at 100 and only changes when a broadcast carries a non-negative level and a positive
     * scale.
     */
    private float batteryPercent;
    /**
     * Rated capacity from the power profile, truncated to int; 0 when the reflective read fails,
     * which both the charge and the screen factor treat as unknown.
     */
    private int batteryCapacity;

    private BatteryMonitor2() {
        batteryCapacity =  readBatteryCapacity();
        batteryPercent = 100;
        batteryLevel = -1;
        batteryScale = -1;
        batteryVoltage = -1;
        batteryTemperature = -1;
        batteryTechnology = "Unknown";
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                processBatteryIntent(intent);
            }
        };

        // registerReceiver returns the last sticky ACTION_BATTERY_CHANGED intent, if any, so the
        // fields can be filled without waiting for the next change.
        Intent stickyIntent = AppContextHolder.getInstance().getContext().registerReceiver(receiver,intentFilter);
        if (stickyIntent != null) {
            Logger3.info("HSBatteryManager", "processIntent from sticky intent");
            processBatteryIntent(stickyIntent);
        } else {
            Logger3.warn("HSBatteryManager", "processIntent sticky intent is null");
        }

    }

    static class Holder {
        private static final BatteryMonitor2 INSTANCE = new BatteryMonitor2();
    }

    public static BatteryMonitor2 getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The broadcast reports tenths of a degree, e.g. 315 becomes 31.5; before any broadcast the -1
     * default yields -0.1.
     */
    public float getTemperature() {
        return batteryTemperature / 10.0f;
    }
    /**
     * The result is in milliseconds: timeScale times percent times 60,000, so at 50% with a scale
     * of 1 it is 3,000,000. At 0% the percent is replaced by 1 so the estimate is not zero.
     */
    public long getRemainingMinutes() {
        float timeScale = computeTimeScale();
        if (batteryPercent == 0) {
            return (long) (timeScale * (1000 * 60));
        } else {
            return (long) (timeScale * (batteryPercent * 60 * 1000));
        }
    }
    public long getRemainingHours() {
        // Whole hours of the millisecond estimate, e.g. 9,000,000 gives 2.
        return getRemainingMinutes() / (1000 * 3600);
    }
    public long getRemainingMinutesOfHour() {
        // Minutes left over after whole hours: 9,000,000 leaves 1,800,000 ms, which is 30.
        return getRemainingMinutes() % (1000 * 3600) / (1000 * 60);
    }

    public int readBatteryCapacity() {
        Object mPowerProfile_ ;
        double batteryCapacity = 0;
        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";

        try {
            // PowerProfile is an internal framework class, so it is constructed and queried by
            // reflection; any failure, including a missing class or method, is caught and leaves
            // capacity at 0.
            mPowerProfile_ = Class.forName(POWER_PROFILE_CLASS)
                    .getConstructor(Context.class)
                    .newInstance(AppContextHolder.getInstance().getContext());

            batteryCapacity = (double) Class
                    .forName(POWER_PROFILE_CLASS)
                    .getMethod("getAveragePower", String.class)
                    .invoke(mPowerProfile_, "battery.capacity");

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Logger3.error("e:" + e.getMessage());
        }
        return ((Double)batteryCapacity).intValue();
    }
    private float computeTimeScale() {
        float factorC = readChargeFactor();
        float factorD = computeDischargeFactor(batteryPercent);
        float factorL = computeScreenFactor();
        return factorC * factorD * factorL;
    }
    private float readChargeFactor() {
        float ret = 1;
        // Reads the first line of this sysfs file, divides it by 1000 and compares it with the
        // rated capacity: 3000000 gives 3000, which against a capacity of 3000 yields 1.0.
        File file = new File("/sys/class/power_supply/battery/charge_full");
        if (file.exists()) {
            String data = null;
            BufferedReader is = null;
            try {
                is = new BufferedReader(new FileReader(file));
                data = is.readLine();
            } catch (Exception e) {
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception closeException) {
                }
            }
            if (!TextUtils.isEmpty(data)) {
                long total = 0;
                try {
                    total = Long.parseLong(data) / 1000;
                } catch (NumberFormatException e) {
                }
                // A missing file, a read or parse failure, or a zero capacity leaves the factor at
                // 1.
                if ((total > 0) && (batteryCapacity > 0)) {
                    ret = total / (float) batteryCapacity;
                }
            }
        }
        if (ret <= 0) {
            ret = 1;
        }
        return ret;
    }
    private float computeDischargeFactor(float percent) {
        float ret = 11.7f;
        if (percent > 0) {
            // Rises with percent along an arctangent curve: 25% gives 6.5 + 2.925 × atan(1) ≈
            // 8.80, and 100% gives about 10.38; 0% or below keeps 11.7.
            ret = (float) (6.5f + 11.7f / 4.0f * Math.atan(percent / 25));
        }
        if (ret <= 0) {
            ret = 1;
        }
        return ret;
    }
    private float computeScreenFactor() {
        float ret = 1;
        WindowManager windowManager = (WindowManager) AppContextHolder.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int pixels = displayMetrics.widthPixels * displayMetrics.heightPixels;
        int baseWidth = 2560;
        int baseHeight = 1440;
        // Cube root of a 2560×1440 screen's pixel count over this one's; a 1920×1080 screen gives
        // cbrt(1.778) ≈ 1.211, which is then scaled by capacity over 3220.
        float factor = (float) Math.cbrt((float) (baseWidth * baseHeight) / pixels);
        float capaciyRatio = batteryCapacity / (float) 3220;

        ret = factor * capaciyRatio;

        if (ret <= 0) {
            ret = 1;
        }
        return ret;
    }

    public void processBatteryIntent(Intent intent) {
        Logger3.info("HSBatteryManager", "processIntent");
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action) && action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            batteryLevel = intent.getIntExtra("level", -1);
            batteryScale = intent.getIntExtra("scale", -1);
            batteryVoltage = intent.getIntExtra("voltage", -1);
            batteryTemperature = intent.getIntExtra("temperature", -1);
            batteryTechnology = intent.getStringExtra("technology");

            if (batteryLevel >= 0 && batteryScale > 0) {
                // Percent of scale, e.g. level 45 with scale 50 gives 90.0.
                batteryPercent = (float) (batteryLevel * 100) / batteryScale;
            }

            Logger3.info("HSBatteryManager", "batteryLevel = " + batteryLevel
                    + ", batteryScale = " + batteryScale
                    + ", batteryVoltage =" + batteryVoltage
                    + ", batteryTemperature = " + batteryTemperature
                    + ", batteryTechnology = " + batteryTechnology
                    + ", batteryRemainingPercent = " + batteryPercent);
        }
    }

}

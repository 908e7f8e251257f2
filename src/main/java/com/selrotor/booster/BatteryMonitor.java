package com.selrotor.booster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the battery broadcasts (work process) and tells its listeners when the charging state,
 * the level or the temperature change. Charging goes through the phases of a phone charger: fast
 * up to 80 %, continuous up to full, then a trickle keeps it full.
 */
public class BatteryMonitor {
    /** The level up to which a charger charges at full speed. */
    private static final int SPEED_CHARGE_LEVEL = 80;

    public enum BatteryState {
        STATE_DISCHARGING,
        STATE_CHARGING_SPEED,
        STATE_CHARGING_CONTINUOUS,
        STATE_CHARGING_TRICKLE,
        STATE_CHARGING_FULL
    }

    public interface BatteryListener {
        void onStateChanged(BatteryState prevState, BatteryState curState);

        void onTemperatureChanged(float prevTemp, float curTemp);

        void onLevelIncreased(int increment);

        void onLevelChanged(int prevLevel, int curLevel);
    }

    private static volatile BatteryMonitor instance;

    private final List<BatteryListener> listeners = new CopyOnWriteArrayList<>();
    private BatteryState state = BatteryState.STATE_DISCHARGING;
    private int level = -1;
    private float temperature;

    public static void init() {
        getInstance();
    }

    public static BatteryMonitor getInstance() {
        if (instance == null) {
            synchronized (BatteryMonitor.class) {
                if (instance == null) {
                    instance = new BatteryMonitor();
                }
            }
        }
        return instance;
    }

    private BatteryMonitor() {
        Context context = AppContext2.getContext();
        // The battery broadcast is sticky: registering returns the present values at once.
        Intent sticky = context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                update(intent);
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (sticky != null) {
            update(sticky);
        }
    }

    public void addListener(BatteryListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public BatteryState getState() {
        return state;
    }

    /**
     * Percent of a full battery; -1 before the first broadcast.
     */
    public int getLevel() {
        return level;
    }

    public boolean isCharging() {
        return state != BatteryState.STATE_DISCHARGING;
    }

    private void update(Intent intent) {
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int newLevel = scale > 0 ? intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale : 0;
        float newTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
        BatteryState newState = stateOf(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0,
                intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN), newLevel);

        BatteryState prevState = state;
        int prevLevel = level;
        float prevTemperature = temperature;
        state = newState;
        level = newLevel;
        temperature = newTemperature;

        for (BatteryListener listener : listeners) {
            if (prevState != newState) {
                listener.onStateChanged(prevState, newState);
            }
            if (prevLevel != newLevel) {
                listener.onLevelChanged(prevLevel, newLevel);
                if (prevLevel >= 0 && newLevel > prevLevel) {
                    listener.onLevelIncreased(newLevel - prevLevel);
                }
            }
            if (prevTemperature != newTemperature) {
                listener.onTemperatureChanged(prevTemperature, newTemperature);
            }
        }
    }

    private static BatteryState stateOf(boolean plugged, int status, int level) {
        if (!plugged) {
            return BatteryState.STATE_DISCHARGING;
        }
        if (status == BatteryManager.BATTERY_STATUS_FULL) {
            return BatteryState.STATE_CHARGING_FULL;
        }
        if (level >= 100) {
            return BatteryState.STATE_CHARGING_TRICKLE;
        }
        return level < SPEED_CHARGE_LEVEL ? BatteryState.STATE_CHARGING_SPEED : BatteryState.STATE_CHARGING_CONTINUOUS;
    }
}

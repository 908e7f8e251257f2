package com.selrotor.booster;

/**
 * Battery events of the work process: each content added hears the battery monitor's changes of
 * charging state, level and temperature.
 */
public class BatteryEventDispatcher {
    private static final BatteryEventDispatcher INSTANCE = new BatteryEventDispatcher();

    public static BatteryEventDispatcher getInstance() {
        return INSTANCE;
    }

    public void addContent(BatteryMonitor.BatteryListener content) {
        BatteryMonitor.getInstance().addListener(content);
    }
}

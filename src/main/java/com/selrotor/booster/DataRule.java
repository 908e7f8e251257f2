package com.selrotor.booster;

import android.net.TrafficStats;
import android.os.Process;

/**
 * The rule of the data-thieves contents: they make sense only where the traffic of other apps
 * can be read, which newer Android versions refuse.
 */
public class DataRule implements ContentRule {

    @Override
    public String getLabel() {
        return "DataThieves";
    }

    @Override
    public boolean isAvailable() {
        return TrafficStats.getUidRxBytes(Process.SYSTEM_UID) != TrafficStats.UNSUPPORTED;
    }
}

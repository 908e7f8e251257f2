/*
 * Reads a property name and an int value from the call Bundle and records them in the
 * AutopilotConfig singleton. The int is widened to double before it is stored. getModule builds a
 * new BoostModule each time, and handleCall returns null.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.annotation.Fetcher;

/**
 * 设置int 类型的用户属性
 */
@Fetcher(methodName = "CALL_AUDIENCE_INT_PROPERTY", extraNames = {"EXTRA_KEY_PROPERTY_NAME", "EXTRA_KEY_PROPERTY_VALUE"})
public class AudienceIntPropertyAction implements ModuleFactory {
    @Override
    public BoostModule getModule(Context context) {
        return new BoostModule(context) {
            @Override
            public Bundle handleCall(Bundle d) {
                if (d != null) {
                    String propertyName = d.getString("EXTRA_KEY_PROPERTY_NAME");
                    // An absent key reads as 0, so a missing value stores 0.0. A value of 42 is
                    // passed on as 42.0.
                    int propertyValue = d.getInt("EXTRA_KEY_PROPERTY_VALUE");
                    AutopilotConfig.getInstance().setDouble(propertyName, (double) propertyValue);
                }
                return null;
            }

            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public int getVersion() {
                return 1;
            }
        };
    }
}

/*
 * Reads a property name and a boolean value from the call Bundle and stores them through the
 * AutopilotConfig singleton. getModule builds a new BoostModule on every call, and the handler
 * always returns null.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.annotation.Fetcher;

/**
 * 设置boolean类型用户属性
 */
@Fetcher(methodName = "CALL_AUDIENCE_BOOLEAN_PROPERTY", extraNames = {"EXTRA_KEY_PROPERTY_NAME", "EXTRA_KEY_PROPERTY_VALUE"})
public class AudienceBooleanPropertyAction implements ModuleFactory {
    @Override
    public BoostModule getModule(Context context) {
        return new BoostModule(context) {
            @Override
            public Bundle handleCall(Bundle d) {
                if (d != null) {
                    String propertyName = d.getString("EXTRA_KEY_PROPERTY_NAME");
                    // Bundle.getBoolean returns false when the key is absent or holds another
                    // type, so a missing value writes false rather than skipping the write.
                    boolean propertyValue = d.getBoolean("EXTRA_KEY_PROPERTY_VALUE");
                    AutopilotConfig.getInstance().setBoolean(propertyName, propertyValue);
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

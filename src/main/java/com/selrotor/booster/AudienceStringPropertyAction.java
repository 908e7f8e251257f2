/*
 * Stores a string-valued property, taken from the call Bundle, in the AutopilotConfig singleton.
 * getModule builds a new BoostModule each time, and the handler never returns data.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.annotation.Fetcher;

/**
 * 设置string类型用户属性
 */
@Fetcher(methodName = "CALL_AUDIENCE_STRING_PROPERTY", extraNames = {"EXTRA_KEY_PROPERTY_NAME", "EXTRA_KEY_PROPERTY_VALUE"})
public class AudienceStringPropertyAction implements ModuleFactory {
    @Override
    public BoostModule getModule(Context context) {
        return new BoostModule(context) {
            @Override
            public Bundle handleCall(Bundle d) {
                if (d != null) {
                    String propertyName = d.getString("EXTRA_KEY_PROPERTY_NAME");
                    // getString returns null for an absent key, so a missing value passes null to
                    // setString. A null Bundle skips the write entirely.
                    String propertyValue = d.getString("EXTRA_KEY_PROPERTY_VALUE");
                    AutopilotConfig.getInstance().setString(propertyName, propertyValue);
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

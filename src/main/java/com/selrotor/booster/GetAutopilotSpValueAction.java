/*
 * Looks up one entry of the autopilot preferences by key and returns it under EXTRA_KEY_SP_VALUE,
 * but only in a debuggable build. It reads the whole map from
 * AutoPilotPrefs.getPrefs(context).getAll() and copies the value using the Bundle setter that
 * matches its runtime type. isEnabled reports false for this module.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;

import net.vallara.autopilot.annotation.Fetcher;

/**
 * 获取autopilot sp值
 */
@Fetcher(methodName = "CALL_GET_AUTOPILOT_SP_VALUE", extraNames = {"EXTRA_KEY_SP_KEY", "EXTRA_KEY_SP_VALUE"})
public class GetAutopilotSpValueAction extends CachedModuleProvider {
    @Override
    public BoostModule createInstance(Context context) {
        return new BoostModule(context) {

            @Override
            public Bundle handleCall(Bundle data) {
                // Non-debuggable builds return null before the input Bundle is even read.
                if (!CommonUtils.isDebuggable(context)) {
                    return null;
                }
                if (data != null) {
                    String spKey = data.getString("EXTRA_KEY_SP_KEY");
                    // TextUtils.isEmpty covers both null and empty keys, and either leads to a
                    // null return.
                    if (!TextUtils.isEmpty(spKey)) {
                        Map<String, ?> map = AutoPilotPrefs.getPrefs(context).getAll();
                        // A key that is absent from the map, or mapped to null, falls through to
                        // the final null return.
                        Object obj = map.get(spKey);
                        if (obj != null) {
                            Bundle ret = new Bundle();
                            // Only Boolean, Integer, String and Long values are copied. Any other
                            // stored type still returns a non-null Bundle, but with no value in
                            // it.
                            if (obj instanceof Boolean) {
                                ret.putBoolean("EXTRA_KEY_SP_VALUE", (Boolean) obj);
                            } else if (obj instanceof Integer) {
                                ret.putInt("EXTRA_KEY_SP_VALUE", (Integer) obj);
                            } else if (obj instanceof String) {
                                ret.putString("EXTRA_KEY_SP_VALUE", (String) obj);
                            } else if (obj instanceof Long) {
                                ret.putLong("EXTRA_KEY_SP_VALUE", (Long) obj);
                            }
                            return ret;
                        }

                    }
                }
                return null;
            }

            @Override
            public boolean isEnabled() {
                return false;
            }

            @Override
            public int getVersion() {
                return 0;
            }
        };
    }
}

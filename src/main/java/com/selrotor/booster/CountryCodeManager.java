/*
 * Keeps one process-wide country code, taken from the stored preference, the telephony SIM or
 * network country, a CountryLocator lookup, or the default locale. init must run first. It loads
 * the stored code, then a background task redetects from telephony and asks the locator only if
 * that comes up empty, and a session-start listener retries the locator while the code stays
 * empty. getCountryCode fills an empty code on demand and always returns upper case.
 */
package com.selrotor.booster;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class CountryCodeManager {

    private static CountryCodeManager instance = new CountryCodeManager();
    private volatile String countryCode;
    private Context context;
    private CountryLocator locator;
    private TelephonyManager telephonyManager;


    private CountryCodeManager() {
    }

    public static synchronized CountryCodeManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Only the first call takes effect; later calls are ignored, whatever context they pass.
        if (this.context == null) {
            this.context = context;
            telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            locator = new CountryLocator(this.context);
            countryCode = getStoredCountry();
            TaskExecutor.postConcurrent(new Runnable() {
                @Override
                public void run() {
                    countryCode = detectCountry();
                    if (TextUtils.isEmpty(countryCode)) {
                        locator.fetchCountry(callback, null);
                    }
                }
            });
            if (!TextUtils.isEmpty(countryCode)) {
                countryCode = countryCode.toUpperCase();
            }

            SessionManager.getInstance().addSessionStartListener(new SessionManager.SessionStartListener() {
                @Override
                public void onSessionStart() {
                    if (TextUtils.isEmpty(countryCode)) {
                        locator.fetchCountry(callback, null);
                    }
                }
            });
        }
    }

    private String getStoredCountry() {
        return AutoPilotPrefs.getRegionCountryCode(context);
    }

    private void storeCountry(final String code) {
        if (!TextUtils.isEmpty(code)) {
            AutoPilotPrefs.setRegionCountryCode(context, code);
        }
    }

    /**
     * The SIM country wins over the network country. The result, possibly empty, is returned, but
     * storeCountry skips empty codes, so a failed detection never erases a stored one.
     */
    private String detectCountry() {
        String code = "";
        if (telephonyManager != null) {
            if (!TextUtils.isEmpty(telephonyManager.getSimCountryIso())) {
                code = telephonyManager.getSimCountryIso().trim();
            } else if (!TextUtils.isEmpty(telephonyManager.getNetworkCountryIso())) {
                code = telephonyManager.getNetworkCountryIso().trim();
            }
        }
        storeCountry(code);
        return code;
    }

    /**
     * Handles the locator's answer on a new thread. A new code replaces the current one only if it
     * differs, and telephony detection still wins when it is non-empty. Example: with the locator
     * giving de and the SIM giving fr, the code becomes DE, then fr, and fr is stored.
     */
    private CountryLocator.CountryCallback callback = new CountryLocator.CountryCallback() {
        @Override
        public void onResult(boolean success, CountryLocator locator) {
            if (success) {
                new Thread() {
                    @Override
                    public void run() {
                        String result = locator.getCountryCode();
                        if (!TextUtils.isEmpty(result) && !TextUtils.equals(result, countryCode)) {
                            countryCode = result.toUpperCase();
                            String simCountry = detectCountry();
                            if (!TextUtils.isEmpty(simCountry)) {
                                countryCode = simCountry;
                            }
                            storeCountry(countryCode);
                        }
                    }
                }.start();
            }
        }
    };

    String getCountryCode() {
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = detectCountry();
        }
        // With no code, falls back to the default locale's country, which may itself be empty.
        return (TextUtils.isEmpty(countryCode) ? Locale.getDefault().getCountry().trim() : countryCode).toUpperCase();
    }
}

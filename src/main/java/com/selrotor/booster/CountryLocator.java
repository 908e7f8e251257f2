package com.selrotor.booster;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Finds the country when neither the SIM nor the network names one: the device's last known
 * location is turned into a country code by the platform Geocoder.
 */
public class CountryLocator {

    /** Hears whether a country was found; on success getCountryCode() holds it. */
    public interface CountryCallback {
        void onResult(boolean success, CountryLocator locator);
    }

    private final Context context;
    private volatile String countryCode;

    public CountryLocator(Context context) {
        this.context = context;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Looks the country up off the main thread (geocoding may use the network) and answers on the
     * given handler, or on the main thread when it is null.
     */
    public void fetchCountry(final CountryCallback callback, Handler handler) {
        final Handler target = handler != null ? handler : new Handler(Looper.getMainLooper());
        TaskExecutor.postConcurrent(() -> {
            final String code = locate();
            if (!TextUtils.isEmpty(code)) {
                countryCode = code;
            }
            target.post(() -> callback.onResult(!TextUtils.isEmpty(code), CountryLocator.this));
        });
    }

    private String locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    List<Address> addresses = new Geocoder(context, Locale.ENGLISH)
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    return addresses == null || addresses.isEmpty() ? null : addresses.get(0).getCountryCode();
                }
            }
        } catch (SecurityException | IOException e) {
            // Without the location permission or a geocoding service the country stays unknown.
        }
        return null;
    }
}

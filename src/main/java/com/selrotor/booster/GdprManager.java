package com.selrotor.booster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Data-consent (GDPR) state of the user. Consent is only asked where the law requires it, i.e.
 * for users in the EU, the EEA or the UK. The answer is kept in the "optimizer_gdpr" preferences
 * through the preference provider, so all processes share it, and listeners in every process hear
 * of a change.
 */
public class GdprManager {
    private static final String PREFS = "optimizer_gdpr";
    private static final String KEY_STATE = "PREF_KEY_GDPR_STATE";

    private static final Set<String> GDPR_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO", "GB"));

    private static final List<GdprStateListener> listeners = new CopyOnWriteArrayList<>();
    private static GdprState lastKnownState;
    private static boolean observing;

    public static boolean isRequired() {
        Context context = AppContext2.getContext();
        String country = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            country = telephony.getSimCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country != null && GDPR_COUNTRIES.contains(country.toUpperCase(Locale.ENGLISH));
    }

    public static GdprState getState() {
        int stored = prefs().getIntInterProcess(KEY_STATE, GdprState.UNKNOWN.ordinal());
        GdprState[] states = GdprState.values();
        return stored >= 0 && stored < states.length ? states[stored] : GdprState.UNKNOWN;
    }

    public static void setPermissionGranted(boolean granted) {
        GdprState newState = granted ? GdprState.ACCEPTED : GdprState.DECLINED;
        prefs().putIntInterProcess(KEY_STATE, newState.ordinal());
        onStateMaybeChanged();
    }

    /**
     * The listener is kept for the life of the process.
     */
    public static synchronized void addStateListener(GdprStateListener listener) {
        listeners.add(listener);
        if (lastKnownState == null) {
            lastKnownState = getState();
        }
        if (!observing) {
            observing = true;
            // Writes from other processes arrive as a change of the stored key.
            InterProcessPreferences.registerObserver(new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    onStateMaybeChanged();
                }
            }, PREFS, KEY_STATE);
        }
    }

    public static void showDialog(Activity activity, GdprDialogStyle style, String privacyUrl, final GdprCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                .setMessage(activity.getString(R.string.gdpr_consent_message)
                        + (TextUtils.isEmpty(privacyUrl) ? "" : "\n\n" + privacyUrl))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onAccepted();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onDeclined();
                    }
                });
        if (!activity.isFinishing()) {
            builder.show();
        }
    }

    private static void onStateMaybeChanged() {
        GdprState oldState;
        GdprState newState = getState();
        synchronized (GdprManager.class) {
            oldState = lastKnownState;
            lastKnownState = newState;
        }
        if (oldState != newState) {
            for (GdprStateListener listener : listeners) {
                listener.onGdprStateChanged(oldState, newState);
            }
        }
    }

    private static InterProcessPreferences prefs() {
        return InterProcessPreferences.create(AppContext2.getContext(), PREFS);
    }
}

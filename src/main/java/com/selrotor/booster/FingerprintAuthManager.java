package com.selrotor.booster;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

/**
 * Listens to the fingerprint sensor for the lock pages. One listening at a time: a new
 * authenticate cancels the previous one.
 */
public class FingerprintAuthManager {

    public interface FingerprintAuthListener {
        void onSuccess();

        void onFailure();
    }

    private static final FingerprintAuthManager INSTANCE = new FingerprintAuthManager();

    private CancellationSignal cancellationSignal;

    public static FingerprintAuthManager getInstance() {
        return INSTANCE;
    }

    private FingerprintAuthManager() {
    }

    @SuppressWarnings("deprecation")
    private FingerprintManager getManager() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        return (FingerprintManager) AppContext2.getContext().getSystemService(Context.FINGERPRINT_SERVICE);
    }

    /**
     * A sensor with at least one enrolled finger.
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public boolean isAvailable() {
        FingerprintManager manager = getManager();
        try {
            return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * A finger the sensor does not know counts as a failure; errors such as a cancel or too many
     * attempts end the listening without a callback.
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public void authenticate(final FingerprintAuthListener listener) {
        stop();
        if (!isAvailable()) {
            return;
        }
        cancellationSignal = new CancellationSignal();
        try {
            getManager().authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    cancellationSignal = null;
                    listener.onSuccess();
                }

                @Override
                public void onAuthenticationFailed() {
                    listener.onFailure();
                }
            }, new Handler(Looper.getMainLooper()));
        } catch (SecurityException e) {
            cancellationSignal = null;
        }
    }

    public void stop() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}

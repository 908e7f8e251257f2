/*
 * Shows a fingerprint unlock screen inside the app itself. show() starts authentication through
 * the shared FingerprintAuthManager, resets the hint styling and picks a hint text, using the same
 * persisted counter as FingerprintLockAppView. Success tints the lock icon at once and reports
 * onSuccess; failure tints the hint and icon, shakes them and reports onFailure. Unlike the view
 * used over other apps, it has no slide or color-fade animation and no retry hint.
 */
package com.bridazo.test.module.appprotect.fingerprint;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrotor.booster.AppContext2;
import com.selrotor.booster.InterProcessPreferences;
import com.selrotor.booster.EventTracker;
import com.selrotor.booster.FingerprintAuthManager;
import com.selrotor.booster.Logger3;
import com.selrotor.booster.R;

public class FingerprintLockSelfView extends RelativeLayout {

    private AppCompatImageView lockIcon;
    private TextView hintText;
    private SelfViewFingerprintListener listener;
    private Animation shakeAnimation;

    public FingerprintLockSelfView(Context context) {
        this(context, null);
    }

    public FingerprintLockSelfView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FingerprintLockSelfView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must provide these child IDs; show() relies on both fields being set.
        hintText = (TextView) findViewById(R.id.a3w);
        lockIcon = (AppCompatImageView) findViewById(R.id.a3u);
    }

    public void setFingerprintListener(SelfViewFingerprintListener listener) {
        this.listener = listener;
    }

    public void show() {
        Logger3.debug("FingerLog.LockSelfView", "FingerprintLockSelfView onShow()");
        EventTracker.logEvent("AppLock_FingerPrint_InSelf_UnlockPage_Viewed");
        // Authentication is requested before the styling reset below, and the callbacks go to this
        // view's private handlers.
        FingerprintAuthManager.getInstance().authenticate(new FingerprintAuthManager.FingerprintAuthListener() {
            @Override
            public void onSuccess() {
                onAuthSucceeded();
            }

            @Override
            public void onFailure() {
                onAuthFailed();
            }
        });

        lockIcon.setColorFilter(null);
        hintText.setBackgroundDrawable(null);
        // Resets the tint and click state a previous failure may have left behind.
        hintText.setTextColor(getResources().getColor(R.color.q5));
        hintText.setOnClickListener(null);

        InterProcessPreferences preferences = InterProcessPreferences.
                create(AppContext2.getContext(), "optimizer_app_lock_ui");
        // Despite its name, this is the default count of 0 for the lookup below.
        final int PREF_KEY_FINGERPRINT_SHOW_GUIDE_TEXT_COUNT = 0;
        final String KEY_FINGERPRINT_SHOW_GUIDE_TEXT_COUNT = "PREF_KEY_FINGERPRINT_SHOW_GUIDE_TEXT_COUNT";
        // The store and key are shared with FingerprintLockAppView, so the first hint appears for
        // the first three shows across both views combined.
        int count = preferences.getInt(KEY_FINGERPRINT_SHOW_GUIDE_TEXT_COUNT, PREF_KEY_FINGERPRINT_SHOW_GUIDE_TEXT_COUNT);
        if (count < 3) {
            count++;
            preferences.putInt(KEY_FINGERPRINT_SHOW_GUIDE_TEXT_COUNT, count);

            String text = getResources().getString(R.string.ah5);
            hintText.setText(text);
        } else {
            String text = getResources().getString(R.string.ah4);
            hintText.setText(text);
        }
    }

    /**
     * Stops authentication; the listener stays attached.
     */
    public void hide() {
        Logger3.debug("FingerLog.LockSelfView", "FingerprintLockSelfView onHide()");
        FingerprintAuthManager.getInstance().stop();
    }

    /**
     * Success is shown as an immediate tint before the listener is notified.
     */
    private void onAuthSucceeded() {
        lockIcon.setColorFilter(getResources().getColor(R.color.hm), PorterDuff.Mode.SRC_ATOP);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * The hint and the icon get the same tint before both shake.
     */
    private void onAuthFailed() {
        hintText.setTextColor(getResources().getColor(R.color.hl));
        lockIcon.setColorFilter(getResources().getColor(R.color.hl), PorterDuff.Mode.SRC_ATOP);
        startShakeAnimation();
        if (listener != null) {
            listener.onFailure();
        }
    }

    /**
     * The shake animation is loaded once and shared by the hint and the icon.
     */
    private void startShakeAnimation() {
        if (shakeAnimation == null) {
            shakeAnimation = AnimationUtils.loadAnimation(AppContext2.getContext(), R.anim.a7);
        }

        hintText.startAnimation(shakeAnimation);
        lockIcon.startAnimation(shakeAnimation);
    }

    public interface SelfViewFingerprintListener {
        void onFailure();
        void onSuccess();
    }
}

/*
 * Shows a fingerprint unlock screen over other apps, runs fingerprint authentication and animates
 * the result. show() starts authentication through the shared FingerprintAuthManager, or launches
 * the setup flow when it was not opened from an activity and the accessibility service is off. It
 * then resets the hint styling and picks a hint text, using a persisted counter. Success runs a
 * 500 ms color fade on the lock icon, and the end of that fade is reported to the listener as
 * onUnlockAnimationEnd; failure tints the views, shakes them and reports onFailure. In portrait,
 * onSizeChanged measures the content and slides the guide container up while raising the content,
 * at most once per view instance; landscape undoes this. onFinishInflate must run before the other
 * methods, because it binds the child views and builds the color animator.
 */
package com.bridazo.test.module.appprotect.fingerprint;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrotor.booster.AccessibilityServiceClient;
import com.selrotor.booster.AppContext2;
import com.selrotor.booster.InterProcessPreferences;
import com.selrotor.booster.EventTracker;
import com.selrotor.booster.FingerprintAuthManager;
import com.selrotor.booster.FingerprintSetupLauncher;
import com.selrotor.booster.LockProcessor;
import com.selrotor.booster.Logger3;
import com.selrotor.booster.R;

public class FingerprintLockAppView extends RelativeLayout {

    private Context context;
    private Handler handler = new Handler();

    /**
     * True from the moment the slide animation starts until resetLayout; while it is true, show()
     * leaves the raised content position alone.
     */
    private boolean guideShown;
    /**
     * View height minus content height; the guide container starts this far down and slides up to
     * 0.
     */
    private int slideDistance;
    /**
     * Half the free space, using integer division; the content rises by this much. Example: h=1000
     * and content 600 give slideDistance 400 and centerOffset 200.
     */
    private int centerOffset;
    /**
     * Cleared after the first start, so the slide animator is started at most once.
     */
    private boolean slideStartPending = true;

    private ViewGroup contentContainer;
    private FrameLayout guideContainer;

    private AppCompatImageView lockIcon;
    private TextView hintText;

    private ValueAnimator colorAnimator;
    private ValueAnimator slideAnimator;
    private Animation shakeAnimation;

    /**
     * May be null; every callback checks for this before use.
     */
    private AppViewFingerprintListener listener;

    public FingerprintLockAppView(Context context) {
        this(context, null);
    }

    public FingerprintLockAppView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FingerprintLockAppView(Context context, AttributeSet attrs, int defStyleArrt) {
        super(context, attrs, defStyleArrt);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain these child IDs, or the later calls on these fields will fail.
        lockIcon = (AppCompatImageView) findViewById(R.id.a3u);
        hintText = (TextView) findViewById(R.id.a3w);
        contentContainer = (ViewGroup) findViewById(R.id.a3t);
        guideContainer = (FrameLayout) findViewById(R.id.a3s);

        // Interpolates ARGB between the two colors; each frame applies the value to the icon as an
        // SRC_ATOP tint.
        colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                getResources().getColor(R.color.q5),
                getResources().getColor(R.color.hm));
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int colorValue = (int) animation.getAnimatedValue();
                lockIcon.setColorFilter(colorValue, PorterDuff.Mode.SRC_ATOP);
                lockIcon.invalidate();
            }
        });
        colorAnimator.addListener(new AnimatorListenerAdapter() {
            // The end of the fade, not the authentication callback itself, is the unlock signal
            // passed to the listener.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onUnlockAnimationEnd();
                }
            }
        });
        colorAnimator.setDuration(500);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The branch depends on the configured orientation, not on the w and h values.
        int orientation = getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                // In landscape the content is put back in place and the guide is removed and
                // hidden.
                contentContainer.setTranslationY(0);
                resetLayout();
                break;
            default:
                // Once the slide has been set up, later size changes do not replay it, including a
                // return to portrait after landscape.
                if (slideAnimator != null) {
                    return;
                }

                // A height of zero means the content has not been laid out yet, so the measurement
                // waits for the next global layout.
                if (contentContainer.getHeight() == 0) {
                    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT >= 16) {
                                // The listener removes itself so it runs once; the method was
                                // renamed in API 16.
                                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }

                            int contentHeight = contentContainer.getHeight();
                            // Uses h from the enclosing onSizeChanged call together with the
                            // content height measured after layout.
                            slideDistance = h - contentHeight;
                            centerOffset = (h - contentHeight) / 2;
                            startSlideAnimation();
                        }
                    });
                } else {
                    int contentHeight = contentContainer.getHeight();
                    slideDistance = h - contentHeight;
                    centerOffset = (h - contentHeight) / 2;
                    startSlideAnimation();
                }
                break;
        }
    }

    public void setFingerprintListener(AppViewFingerprintListener listener) {
        this.listener = listener;
    }

    /**
     * Routes the result either to the color fade or to the failure styling.
     */
    public void startAuthentication() {
        Logger3.debug("FingerLog.LockAppView", "FingerprintLockAppView startFingerAuthenticate()");
        FingerprintAuthManager.getInstance().authenticate(new FingerprintAuthManager.FingerprintAuthListener() {
            @Override
            public void onSuccess() {
                startColorAnimation();
            }

            @Override
            public void onFailure() {
                onAuthFailed();
            }
        });
    }

    public void show(boolean isFromActivity) {
        Logger3.debug("FingerLog.LockAppView", "FingerprintLockAppView onShow() isFromActivity = " + isFromActivity);
        EventTracker.logEvent("AppLock_FingerPrint_OnOtherApps_UnlockPage_Viewed");
        // Authentication starts only when the view was opened from an activity or the
        // accessibility service is enabled; otherwise the setup flow is launched instead.
        if (isFromActivity || AccessibilityServiceClient.getInstance().isAccessibilityEnabled()) {
            startAuthentication();
        } else {
            FingerprintSetupLauncher.launch();
        }

        // Clears the tint, the background and the click handler left behind by an earlier failure
        // or retry hint.
        lockIcon.setColorFilter(null);
        hintText.setBackgroundDrawable(null);
        hintText.setTextColor(getResources().getColor(R.color.qd));
        hintText.setOnClickListener(null);

        // When the guide is showing, the content keeps its raised offset.
        if (!guideShown) {
            contentContainer.setTranslationY(0);
        }

        // To set correct hint
        if (LockProcessor.getInstance().isSkipLock()) {
            showRetryHint();
        } else {
            InterProcessPreferences preferences = InterProcessPreferences.
                    create(AppContext2.getContext(), "optimizer_app_lock_ui");
            // Despite its name, this is the default count of 0 for the lookup below.
            final int PREF_KEY_FINGERPRINT_SHOW_GUIDE_TEXT_COUNT = 0;
            final String KEY_FINGERPRINT_SHOW_GUIDE_TEXT_COUNT = "PREF_KEY_FINGERPRINT_SHOW_GUIDE_TEXT_COUNT";
            // The count is kept under the same store and key that FingerprintLockSelfView uses, so
            // both views add to one total. Stored values 0, 1 and 2 show the first hint and become
            // 1, 2 and 3; from 3 onward the other hint is shown.
            int count = preferences.getInt(KEY_FINGERPRINT_SHOW_GUIDE_TEXT_COUNT, PREF_KEY_FINGERPRINT_SHOW_GUIDE_TEXT_COUNT);
            if (count < 3) {
                count++;
                preferences.putInt(KEY_FINGERPRINT_SHOW_GUIDE_TEXT_COUNT, count);

                String text = getResources().getString(R.string.ah5);
                hintText.setText(text);
                // This overrides the text color set above, but only while the first hint is shown.
                hintText.setTextColor(getResources().getColor(R.color.q5));
            } else {
                String text = getResources().getString(R.string.ah4);
                hintText.setText(text);
            }
        }
    }

    /**
     * Stops authentication only; running animations and listener are left as they are.
     */
    public void hide() {
        Logger3.debug("FingerLog.LockAppView", "FingerprintLockAppView onHide()");
        FingerprintAuthManager.getInstance().stop();
    }

    public void startColorAnimation() {
        colorAnimator.start();
    }

    /**
     * The hint and the icon get the same tint before both shake.
     */
    public void onAuthFailed() {
        hintText.setTextColor(getResources().getColor(R.color.hl));
        lockIcon.setColorFilter(getResources().getColor(R.color.hl), PorterDuff.Mode.SRC_ATOP);
        startShakeAnimation();

        if (listener != null) {
            listener.onFailure();
        }
    }

    /**
     * Changes only the text; colors and the click handler stay as they were.
     */
    public void showDefaultHint() {
        String text = getResources().getString(R.string.pv);
        hintText.setText(text);
    }

    /**
     * Gives the hint a background and makes it clickable; a click forwards onRetry. The next
     * show() clears both again.
     */
    public void showRetryHint() {
        hintText.setBackgroundDrawable(getResources().getDrawable(R.drawable.v2));
        hintText.setTextColor(getResources().getColor(R.color.hk));
        hintText.setText(R.string.pp);

        hintText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });
    }

    /**
     * Does the same as hide() but without logging.
     */
    public void stopAuthentication() {
        FingerprintAuthManager.getInstance().stop();
    }

    /**
     * Empties and hides the guide and clears guideShown, so the next show() also resets the
     * content position.
     */
    public void resetLayout() {
        guideContainer.removeAllViews();
        guideContainer.setVisibility(View.GONE);
        guideShown = false;

        contentContainer.setTranslationY(0);
    }

    /**
     * Builds a 300 ms animator that runs from 0 to 1 and drives both containers from its fraction.
     */
    private void startSlideAnimation() {
        slideAnimator = ValueAnimator.ofFloat(0, 1.0f);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // Content moves from 0 to -centerOffset while the guide moves from slideDistance
                // to 0. With the example values, a fraction of 0.5 puts the content at -100 and
                // the guide at 200.
                contentContainer.setTranslationY(-centerOffset * fraction);
                guideContainer.setTranslationY(slideDistance - fraction * slideDistance);
                invalidate();
            }
        });
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                guideShown = true;

                contentContainer.setTranslationY(0);

                guideContainer.setVisibility(View.VISIBLE);
                guideContainer.setTranslationY(slideDistance);
            }
        });
        slideAnimator.setDuration(300);

        if (slideStartPending) {
            slideAnimator.start();
            slideStartPending = false;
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

    /**
     * Callbacks from this view to its host; onRetry fires only from a click on the retry hint.
     */
    public interface AppViewFingerprintListener {
        void onFailure();
        void onUnlockAnimationEnd();
        void onRetry();
    }
}

/*
 * Checks the user against the stored lock, either a pattern or a PIN depending on
 * `LockSettings.getMode`. It reports `onSuccess` or `onCancel` to an `IdentifyListener`.
 * `onFinishInflate` finds the children and wires the input listeners, and `enterIdentifyMode` sets
 * a progress flag and shows the matching input. Correct input shows a success status and calls
 * `onSuccess` 200 ms later. Wrong input shows an error status and shakes the title and hint. A
 * layout-change listener resizes two percent-based containers whenever the orientation changes.
 */
package com.bridazo.test.module.appprotect.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridazo.test.module.appprotect.view.LockPatternView;
import com.bridazo.test.module.appprotect.view.PINIndicatorView;
import com.bridazo.test.module.appprotect.view.PINKeyboardView;
import com.selrotor.booster.AppContext2;
import com.selrotor.booster.Logger3;
import com.selrotor.booster.LockSettings;
import com.selrotor.booster.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class IdentifyView extends RelativeLayout {
    private TextView titleText;
    private TextView hintText;

    private LockPatternView patternView;
    private PINIndicatorView pinIndicator;
    private PINKeyboardView pinKeyboard;

    private View topContainer, bottomContainer;

    private IdentifyListener identifyListener;
    private Animation shakeAnimation;
    /**
     * Last value read in `refreshMode`. The shake listener checks it to decide whether to clear
     * the PIN digits.
     */
    private int mode;

    /**
     * -1 means no layout has happened yet. After that it holds the orientation whose layout was
     * last applied.
     */
    private int orientationCode = -1;

    /**
     * Set by `enterIdentifyMode`, cleared by `exitIdentifyMode` and read through `isIdentifying`.
     */
    private AtomicBoolean inProgress = new AtomicBoolean();
    /**
     * Bound to the thread that creates the view. It delays the success callback by 200 ms.
     */
    private Handler handler = new Handler();

    private int initialOrientation;

    public IdentifyView(Context context) {
        super(context);
        setupLayoutListener();
    }

    public IdentifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayoutListener();
    }

    public IdentifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupLayoutListener();
    }

    private void setupLayoutListener() {
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // On the first layout only landscape needs rearranging, and portrait keeps the
                // inflated percentages. Every later layout passes through
                // handleOrientationChanged, which returns early while the orientation is
                // unchanged.
                if (orientationCode < 0) {
                    initialOrientation = getResources().getConfiguration().orientation;
                    orientationCode = initialOrientation;
                    Logger3.log(TAG, "IdentityFloatWindow() FirstInit initOrientationCode = " + initialOrientation);
                    if (initialOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        handleInitFromLandscape();
                    }
                } else {
                    handleOrientationChanged();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These fields are dereferenced by `setupListeners`, `refreshMode` and the error
        // animation, so none of those may run before inflation finishes.
        titleText = (TextView) findViewById(R.id.aac);
        hintText = (TextView) findViewById(R.id.aaa);
        patternView = (LockPatternView) findViewById(R.id.a7x);
        pinIndicator = (PINIndicatorView) findViewById(R.id.amm);
        pinKeyboard = (PINKeyboardView) findViewById(R.id.amp);

        // White line at alpha 179 of 255, about 70% opaque.
        patternView.setLineColor(Color.argb(179, 255, 255, 255));

        // The cancel button reports the same `onCancel` as the back key.
        findViewById(R.id.aad).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (identifyListener != null) {
                    identifyListener.onCancel();
                }
            }
        });

        setupListeners();

        {
            // Used by the orientation handlers. The layout listener fires only after layout, which
            // follows inflation, so these fields are set before they are read.
            topContainer = findViewById(R.id.aab);
            bottomContainer = findViewById(R.id.bb9);
        }
    }

    public void setOnIdentitySuccessListener(IdentifyListener listener) {
        this.identifyListener = listener;
    }

    /**
     * A mode other than 101 or 102 leaves visibility and texts as they were. Path hiding is only
     * switched on here, never back off.
     */
    public void refreshMode() {
        this.mode = LockSettings.getMode();

        // 101: pattern lock, 102: PIN lock
        switch (mode) {
            case 101:
                patternView.setVisibility(VISIBLE);
                pinKeyboard.setVisibility(INVISIBLE);
                pinIndicator.setVisibility(INVISIBLE);

                if (LockSettings.shouldHidePath()) {
                    patternView.setPathHide(true);
                }

                titleText.setText(getResources().getString(R.string.ch));
                hintText.setText(getResources().getString(R.string.cg));
                break;
            case 102:
                patternView.setVisibility(INVISIBLE);
                pinKeyboard.setVisibility(VISIBLE);
                pinIndicator.setVisibility(VISIBLE);
                // Clears any digits left from an earlier attempt.
                pinIndicator.reset();

                titleText.setText(getResources().getString(R.string.cj));
                hintText.setText(getResources().getString(R.string.ci));
                break;
        }
    }

    public void enterIdentifyMode() {
        inProgress.set(true);
        refreshMode();
    }

    public void exitIdentifyMode() {
        inProgress.set(false);
    }

    public boolean isIdentifying() {
        return inProgress.get();
    }

    public interface IdentifyListener {
        void onSuccess();

        void onCancel();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed even when no listener is set, so it never reaches the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (identifyListener != null) {
                identifyListener.onCancel();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void setupListeners() {
        patternView.setGestureFinishListener(new LockPatternView.GestureFinishListener() {
            @Override
            public void onGestureFinish(int nodeCount, String path) {
                // Gestures of fewer than 4 nodes get error status 3 without a comparison. Example:
                // a bare tap (0 nodes) gets status 3 but no shake, while 2 nodes get both.
                if (nodeCount < 4) {
                    patternView.setDisplayStatus(3);

                    if (nodeCount > 0) {
                        playErrorAnimation();
                    }

                } else {
                    if (path.equals(LockSettings.getPattern())) {
                        patternView.setDisplayStatus(2);

                        // The 200 ms delay lets the success status show before the listener
                        // reacts.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notifySuccess();
                            }
                        }, 200);
                    } else {
                        patternView.setDisplayStatus(3);
                        playErrorAnimation();
                    }
                }
            }
        });

        pinKeyboard.setOnKeyboardClickListener(new PINKeyboardView.KeyboardClickListener() {
            @Override
            public void onKeyClick(int digit) {
                // A negative value from the keyboard means delete the last digit.
                if (digit >= 0) {
                    pinIndicator.addDigit(digit);
                } else {
                    pinIndicator.deleteDigit();
                }
            }
        });

        pinIndicator.setOnPINFinishedListener(new PINIndicatorView.PINFinishedListener() {
            @Override
            public void onPINFinished(String pin) {
                // On a match, status 2 shows first. After 200 ms, `onSuccess` runs and the
                // indicator resets for the next use. On a mismatch, status 3 is set and the
                // shake's end listener clears the digits.
                if (pin.equals(LockSettings.getPin())) {
                    pinIndicator.setStatus(2);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifySuccess();
                            pinIndicator.reset();
                        }
                    }, 200);
                } else {
                    pinIndicator.setStatus(3);

                    playErrorAnimation();
                }
            }
        });
    }

    private void notifySuccess() {
        if (identifyListener != null) {
            identifyListener.onSuccess();
        }
    }

    private void playErrorAnimation() {
        // Loaded lazily once and then shared. Both text views start the same `Animation` instance.
        if (shakeAnimation == null) {
            shakeAnimation = AnimationUtils.loadAnimation(AppContext2.getAppContext(), R.anim.a7);
            shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Only PIN mode clears its input after the shake. In pattern mode the
                    // indicator is left untouched.
                    if (mode == 102) {
                        pinIndicator.reset();
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        titleText.startAnimation(shakeAnimation);
        hintText.startAnimation(shakeAnimation);
    }



    private void handleInitFromLandscape() {
        Logger3.log(TAG, "handleInitFromLandscape()");

        // This layout must match the landscape case in handleOrientationChanged.
        PercentRelativeLayout.LayoutParams topContainerParam = (PercentRelativeLayout.LayoutParams) topContainer.getLayoutParams();
        PercentRelativeLayout.LayoutParams bottomContainerParam = (PercentRelativeLayout.LayoutParams) bottomContainer.getLayoutParams();

        PercentLayoutHelper.PercentLayoutInfo topContainerInfo = topContainerParam.getPercentLayoutInfo();
        topContainerInfo.widthPercent = 0.5f;
        topContainerInfo.heightPercent = 0.7774f;
        topContainerInfo.topMarginPercent = 0.1113f;

        // Reassigning the mutated params makes the layout apply the new percentages.
        topContainer.setLayoutParams(topContainerParam);

        PercentLayoutHelper.PercentLayoutInfo bottomContainerInfo = bottomContainerParam.getPercentLayoutInfo();
        bottomContainerInfo.widthPercent = 0.5f;
        bottomContainerInfo.heightPercent = 1.0f;
        bottomContainerInfo.leftMarginPercent = 0.48f;

        bottomContainer.setLayoutParams(bottomContainerParam);
    }

    private static final String TAG = "HSLog.IdentityFloatWindow";

    /**
     * Runs on every later layout. When the orientation is unchanged it returns early. Without that
     * check, the `setLayoutParams` calls below would trigger a layout that rearranges again and
     * again.
     */
    private void handleOrientationChanged() {
        int newOrientationCode = getResources().getConfiguration().orientation;
        if (orientationCode ==  newOrientationCode) {
            Logger3.log(TAG, "handleOrientationChanged() The Orientation did not changed, Return!");
            return;
        } else {
            orientationCode = newOrientationCode;
        }

        switch (orientationCode) {
            case Configuration.ORIENTATION_PORTRAIT:
                PercentRelativeLayout.LayoutParams topContainerParam = (PercentRelativeLayout.LayoutParams) topContainer.getLayoutParams();
                PercentRelativeLayout.LayoutParams bottomContainerParam = (PercentRelativeLayout.LayoutParams) bottomContainer.getLayoutParams();

                PercentLayoutHelper.PercentLayoutInfo topContainerInfo = topContainerParam.getPercentLayoutInfo();
                // Portrait stacks the containers at full width, 39% and 61% high, which together
                // fill the height.
                topContainerInfo.widthPercent = 1f;
                topContainerInfo.heightPercent = 0.39f;
                topContainerInfo.topMarginPercent = 0;

                topContainer.setLayoutParams(topContainerParam);

                PercentLayoutHelper.PercentLayoutInfo bottomContainerInfo = bottomContainerParam.getPercentLayoutInfo();
                bottomContainerInfo.widthPercent = 1f;
                bottomContainerInfo.heightPercent = 0.61f;
                bottomContainerInfo.leftMarginPercent = 0f;

                bottomContainer.setLayoutParams(bottomContainerParam);
                break;
            // Any orientation other than these two cases still updates `orientationCode` but
            // changes no layout.
            case Configuration.ORIENTATION_LANDSCAPE:
                topContainerParam = (PercentRelativeLayout.LayoutParams) topContainer.getLayoutParams();
                bottomContainerParam = (PercentRelativeLayout.LayoutParams) bottomContainer.getLayoutParams();

                topContainerInfo = topContainerParam.getPercentLayoutInfo();
                topContainerInfo.widthPercent = 0.5f;
                topContainerInfo.heightPercent = 0.7774f;
                topContainerInfo.topMarginPercent = 0.1113f;

                topContainer.setLayoutParams(topContainerParam);

                bottomContainerInfo = bottomContainerParam.getPercentLayoutInfo();
                bottomContainerInfo.widthPercent = 0.5f;
                bottomContainerInfo.heightPercent = 1.0f;
                bottomContainerInfo.leftMarginPercent = 0.48f;

                bottomContainer.setLayoutParams(bottomContainerParam);

                break;
        }
    }

}

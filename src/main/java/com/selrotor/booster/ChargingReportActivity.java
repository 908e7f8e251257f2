/*
 * Shows a finished charging report as a card that slides up over a dimmed screen, then offers
 * close, settings and ad-close controls. onCreate reads the report from the launching intent,
 * fills the status, time range, duration and percent views, and waits for layout before animating.
 * Three animations run in a fixed order: the background fades in, the card slides up, and only
 * then are the buttons wired and the expand animator built from the card's measured size. A
 * receiver for the system-dialog broadcast closes the page on the home key. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.selrotor.booster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class ChargingReportActivity extends BaseBoosterActivity {

    /**
     * Pixel spacings computed once at class load; only createExpandAnimator uses LARGE_SPACING and
     * MEDIUM_SPACING, to add to the expand distance.
     */
    private static final int LARGE_SPACING = NetworkUtils.dpToPx(64);
    private static final int MEDIUM_SPACING = NetworkUtils.dpToPx(42);
    private static final int SMALL_SPACING = NetworkUtils.dpToPx(24);

    private final boolean isAdShowing = false;

    /**
     * Set at the start of onCreate and read in onDestroy to log how long the page was shown.
     */
    private long startTimeMillis = 0;
    private long lastUpdateMillis = 0;
    private long lastEventMillis = 0;
    private boolean isResumed = false;
    private boolean expandOnShow;

    private View backgroundView;
    private View cardView;
    private View topView;
    private ValueAnimator expandAnimator;

    private AppCompatImageView headerIcon;
    private AppCompatImageView settingsButton;
    private AppCompatImageView closeButton;
    private AppCompatImageView adCloseButton;

    private AppCompatImageView statusIcon;
    private AppCompatTextView statusTitle;
    private AppCompatTextView timeRangeView;
    private AppCompatTextView durationView;
    private AppCompatTextView percentView;

    private ViewGroup adContainer;
    private AppCompatTextView extraTextView;
    private BroadcastReceiver homeKeyReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startTimeMillis = System.currentTimeMillis();

        overridePendingTransition(R.anim.a9, R.anim.a9);
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT, Color.TRANSPARENT);
        setContentView(R.layout.b4);

        AdEvents.flushEvents();

        ChargingReport chargingReport = (ChargingReport) getIntent().getSerializableExtra("EXTRA_KEY_CHARGING_REPORT");
        // Finishing here returns before homeKeyReceiver is created, so it stays null; onDestroy
        // checks for null before unregistering.
        if (chargingReport == null) {
            finish();
            return;
        }

        backgroundView = findViewById(R.id.rb);
        cardView = findViewById(R.id.qs);
        // The card stays invisible until the slide-in animation starts, so it never appears at its
        // resting position before sliding.
        cardView.setVisibility(View.INVISIBLE);
        topView = findViewById(R.id.r9);
        headerIcon = (AppCompatImageView) findViewById(R.id.rp);
        headerIcon.setVisibility(View.VISIBLE);

        settingsButton = (AppCompatImageView) findViewById(R.id.r5);
        closeButton = (AppCompatImageView) findViewById(R.id.r4);
        adCloseButton = (AppCompatImageView) findViewById(R.id.ql);

        statusIcon = (AppCompatImageView) findViewById(R.id.rc);
        statusTitle = (AppCompatTextView) findViewById(R.id.ri);
        timeRangeView = (AppCompatTextView) findViewById(R.id.qz);
        durationView = (AppCompatTextView) findViewById(R.id.rk);
        percentView = (AppCompatTextView) findViewById(R.id.qt);

        adContainer = (ViewGroup) findViewById(R.id.qm);
        extraTextView = (AppCompatTextView) findViewById(R.id.r_);
        extraTextView.setVisibility(View.GONE);

        // The report turns its timings and both thresholds into a status code. -1 gets its own
        // icon and title; 0 and 1 share an icon but differ in title; any other code keeps the
        // layout's defaults.
        switch (chargingReport.getStatus(ChargingReportManager.getOverChargeThresholdMillis(), ChargingReportManager.getSlowThresholdMillis())) {
            case -1:
                statusIcon.setImageResource(R.drawable.jk);
                statusTitle.setText(R.string.h4);
                break;
            case 0:
                statusIcon.setImageResource(R.drawable.jj);
                statusTitle.setText(R.string.h6);
                break;
            case 1:
                statusIcon.setImageResource(R.drawable.jj);
                statusTitle.setText(R.string.h5);
                break;
        }
        timeRangeView.setText(ChargingTimeFormatter.formatTimeRange(chargingReport.getStartTimeMillis(), chargingReport.getEndTimeMillis()));
        durationView.setText(ChargingTimeFormatter.formatDuration(chargingReport.getDurationMillis()));
        percentView.setText(chargingReport.getPercent() + "%");

        // Wait for layout measured
        backgroundView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // The listener removes itself on its first call, so the animation setup runs once.
            // Before Jelly Bean, the same removal has the older removeGlobalOnLayoutListener name.
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    backgroundView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    backgroundView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // Read once here; the slide-in uses it to start the card just below the bottom
                // edge of the display.
                final int displayHeight = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getHeight();
                final ValueAnimator animator = ValueAnimator.ofFloat(0.f, 1.f);
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(333);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        // The dim alpha runs from 0 to 138, rounded by adding 0.5 before
                        // truncating. At a value of 0.5 it is 69.5, giving 69; at 1.0 it is 138.5,
                        // giving 138.
                        int color = Color.argb((int) ((Float) animator.getAnimatedValue() * 138f + 0.5f), 0, 0, 0);
                        backgroundView.setBackgroundColor(color);
                        // The status bar takes the same color, so the dim covers the whole screen.
                        StatusBarUtils.setStatusBarColor(ChargingReportActivity.this, color, Color.TRANSPARENT);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The start offset puts the card's top at the display bottom. With a
                        // display height of 1920 and a card Y of 600, the translation glides from
                        // 1320 down to 0.
                        ValueAnimator animator1 = ValueAnimator.ofFloat(displayHeight - cardView.getY(), 0);
                        animator1.setInterpolator(new DecelerateInterpolator());
                        animator1.setDuration(667);
                        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float transY = (float) animation.getAnimatedValue();
                                cardView.setTranslationY(transY);
                            }
                        });
                        animator1.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                cardView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // If the page was closed during the slide, for example by the home
                                // key, nothing more is wired or built.
                                if (isFinishing()) {
                                    return;
                                }
                                // The buttons get their listeners only after the slide ends, so
                                // taps during the entrance animation do nothing.
                                closeButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        finish();
                                        overridePendingTransition(0, 0);
                                        EventLogger.logEvent("charging_report_closed");
                                    }
                                });

                                adCloseButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Only the ad area and its own close button are hidden;
                                        // the report page stays open.
                                        adCloseButton.setVisibility(View.INVISIBLE);
                                        adContainer.setVisibility(View.GONE);
                                        overridePendingTransition(0, 0);
                                        EventLogger.logEvent("charging_report_ad_closed");
                                    }
                                });
                                settingsButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // CLEAR_TOP with SINGLE_TOP reuses a settings screen
                                        // already in the task instead of stacking a second one.
                                        startActivity(new Intent(ChargingReportActivity.this, ProtectionSettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                        EventLogger.logEvent("charging_report_setting");
                                    }
                                });

                                // Built only now because it needs the card's laid-out width and
                                // height. It runs right away only when expandOnShow is true.
                                createExpandAnimator();

                                if (expandOnShow) {
                                    expandAnimator.start();
                                }
                            }
                        });
                        animator1.start();

                        if (!RemoteConfig2.getInstance().isEnabled() && !ExternalAdsUtils.shouldShowExternalAds("ChargingReport")) {

                        }
                    }
                });

                // Pins the card to the height of topView. createExpandAnimator later reads that
                // height as the collapsed height.
                setViewHeight(cardView, topView.getHeight());

                // The fade waits for the card's next layout after its height change, so the later
                // cardView.getY() read sees the resized card.
                cardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            cardView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            cardView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        animator.start();
                    }
                });
            }
        });

        // ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra. Only the "homekey" reason closes
        // the page, with no exit animation.
        homeKeyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra("reason");
                    // TextUtils.equals returns false for a null reason instead of throwing.
                    if (TextUtils.equals("homekey", reason)) {
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, filter);

        EventLogger.logEvent("charging_report_viewed");
    }

    private void createExpandAnimator() {
        // Distance is width/1.9 plus both spacings. For a 1000 px wide card, with spacings of 128
        // and 84 px, that is 526 + 128 + 84 = 738, so a 300 px card grows to 1038.
        int expandDistance = (int) (cardView.getWidth() / 1.9f) + LARGE_SPACING + MEDIUM_SPACING;
        final int collapsedHeight = cardView.getHeight();
        final int expandedHeight = collapsedHeight + expandDistance;
        expandAnimator = ValueAnimator.ofInt(collapsedHeight, expandedHeight);
        expandAnimator.setInterpolator(new DecelerateInterpolator());
        expandAnimator.setDuration(667);
        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The ad container is shown as soon as the expansion begins, so it is revealed
                // while the card grows.
                adContainer.setVisibility(View.VISIBLE);
            }
        });
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the interpolated height into the layout params. The card grows
                // by relayout, not by scaling.
                setViewHeight(cardView, ((Integer) animation.getAnimatedValue()));
            }
        });
    }

    /**
     * Passing the modified params back through setLayoutParams makes the view lay out again at the
     * new height.
     */
    private void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (isResumed) {
            isResumed = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != homeKeyReceiver) {
            unregisterReceiver(homeKeyReceiver);
        }
        // Logs the time since onCreate, formatted by TimeFormatUtils with the arguments 30 and 5.
        FirebaseEventLogger.logEvent("ChargingReportPageShow",
                "showtime", TimeFormatUtils.formatElapsedSeconds(System.currentTimeMillis() - startTimeMillis, 30, 5));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed and does nothing. Only the close button or the home key ends the
            // page.
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getThemeRes() {
        return R.style.ew;
    }
}

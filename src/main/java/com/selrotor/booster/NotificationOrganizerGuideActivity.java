/*
 * Guide screen that plays an intro animation and then asks for notification-listener access.
 * initViews starts a header scale-up, then collapseGroup.collapse drives the header through
 * animationCallback, then a scale-down, six blinking views and finally a ripple on the button.
 * Tapping the button opens the organizer if access already exists. Otherwise it opens the system
 * listener settings and uses pollHandler to check once a second for up to two minutes. When access
 * appears, this activity is relaunched with a success extra, and onNewIntent turns that into
 * NotificationOrganizerActivity. onDestroy undoes the settings-app ignore and stops polling.
 */
package com.selrotor.booster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.bridazo.test.module.notificationcenter.homepage.item.optimizedanimateditem.OptimizedAnimatedNotificationCollapseItemGroup;
import com.bridazo.test.module.notificationcenter.homepage.item.optimizedanimateditem.OptimizedAnimatedNotificationHeaderItem;
import com.bridazo.test.module.notificationcenter.homepage.view.WaterRippleAnimatedButton;

import java.util.ArrayList;
import java.util.List;

public class NotificationOrganizerGuideActivity extends BoosterBaseActivity {

    private OptimizedAnimatedNotificationCollapseItemGroup collapseGroup;
    private WaterRippleAnimatedButton rippleButton;
    private OptimizedAnimatedNotificationHeaderItem headerItem;
    /**
     * True between ignoreSystemSettings in the button handler and the matching restore in
     * onDestroy, so the restore runs only after an ignore.
     */
    private boolean ignoringSystemSettings;
    /**
     * Message 100 checks permission and reposts itself 1 s later until granted; 101 cancels
     * pending checks. Also used to post the intro animation.
     */
    private Handler pollHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 100:
                    DebugLogger.log("NOTIFICATION_ORGANIZER_GUIDE_ACTIVITY",
                            "MSG_WHAT_NOTIFICATION_LISTENING_CHECK");

                    // Once granted, polling stops because nothing reposts 100. The app context
                    // needs FLAG_ACTIVITY_NEW_TASK, and CLEAR_TOP with SINGLE_TOP routes the
                    // intent to an existing instance's onNewIntent.
                    if (!NotificationListenerChecker.isNotificationListenerEnabled(NotificationOrganizerGuideActivity.this)) {
                        DebugLogger.log("NOTIFICATION_ORGANIZER_GUIDE_ACTIVITY",
                                "MSG_WHAT_NOTIFICATION_LISTENING_CHECK, continue check");
                        pollHandler.sendEmptyMessageDelayed(
                                100, 1000);

                    } else {
                        Intent it = new Intent(AppContextHolder.getAppContext(),
                                NotificationOrganizerGuideActivity.class);
                        it.putExtra("EXTRA_IS_AUTHORIZATION_SUCCESS", true);
                        it.putExtra("EXTRA_ENTER_ORGANIZER_BLOCK_ORIGIN_NAME", "SideBar");
                        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppContextHolder.getAppContext().startActivity(it);
                        NotificationUtils.clearPendingAuthNotification();
                    }
                    break;
                case 101:
                    DebugLogger.log("NOTIFICATION_ORGANIZER_GUIDE_ACTIVITY",
                            "MSG_WHAT_NOTIFICATION_LISTENING_CANCEL");
                    // Sent 120 s after polling starts, so at most about 120 checks run.
                    removeMessages(100);
                    break;
            }
        }

    };

    /**
     * Each collapse frame sets the header progress. On completion the header scales from 1.25 back
     * to 1 after 300 ms, then the blink sequence plays.
     */
    private NotificationCollapseAnimation.AnimationCallback animationCallback = new NotificationCollapseAnimation.AnimationCallback() {
        @Override
        public void onFrame(int frame) {
            headerItem.setProgress(frame);
        }

        @Override
        public void onComplete() {
            ObjectAnimator scaleAnim = headerItem.createScaleAnimator(1.25f, 1f);
            scaleAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    playFinishAnimations();
                }
            });
            scaleAnim.setStartDelay(300);
            scaleAnim.start();
        }
    };
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cu);

        // toolbar is assigned only in applyToolbarColor, so that override must already have run by
        // this point.
        toolbar.setTitleTextColor(ContextCompat.getColor(NotificationOrganizerGuideActivity.this, R.color.qm));
        toolbar.setTitle(R.string.adl);


        Drawable navigationDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ir, null);
        // VectorDrawableCompat.create can return null; the icon is tinted qm only when it loads.
        if (navigationDrawable != null) {
            navigationDrawable.setColorFilter(ContextCompat.getColor(NotificationOrganizerGuideActivity.this, R.color.qm), PorterDuff.Mode.SRC_ATOP);
            toolbar.setNavigationIcon(navigationDrawable);
        }

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the guide when access is already on and the repository asks for a redirect, which
        // also covers returning from system settings.
        if (NotificationListenerChecker.isNotificationListenerEnabled(NotificationOrganizerGuideActivity.this)
                && JunkDataRepository.shouldRedirectToOrganizer()) {
            Intent intent = new Intent(this, NotificationOrganizerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a relaunch carrying the success extra, sent by the poll, opens the organizer.
        if (intent != null) {
            boolean isAuthorizationSuccess = intent.getBooleanExtra("EXTRA_IS_AUTHORIZATION_SUCCESS", false);
            if (isAuthorizationSuccess) {
                Intent it = new Intent(this, NotificationOrganizerActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                it.putExtra("EXTRA_ENTER_ORGANIZER_BLOCK_ORIGIN_NAME", "SideBar");
                startActivity(it);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle = false;
        if (item.getItemId() == android.R.id.home) {
            // Unlike the organizer screen, home finishes this activity directly.
            finish();
            handle = true;
        } else {
            handle = super.onOptionsItemSelected(item);
        }
        return handle;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ignoringSystemSettings) {
            ignoringSystemSettings = false;
            DebugLogger.log("NOTIFICATION_ORGANIZER_GUIDE_ACTIVITY",
                    "onDestroy(), stop ignore system settings lock");
            NotificationUtils.restoreSystemSettings("com.android.settings");
        }

        if (rippleButton != null) {
            rippleButton.stopRipple();
        }

        // Clearing both messages means no permission check or cutoff fires after destroy.
        animationCallback = null;
        pollHandler.removeMessages(101);
        pollHandler.removeMessages(100);
    }

    private void initViews() {
        View mainView = findViewById(R.id.du);
        // At 240 dpi or lower (hdpi and below), the main content is drawn at 90 % scale.
        if (getResources().getDisplayMetrics().densityDpi <= 240) {
            mainView.setScaleX(0.9f);
            mainView.setScaleY(0.9f);
        }

        collapseGroup = (OptimizedAnimatedNotificationCollapseItemGroup) findViewById(R.id.a2r);
        headerItem = (OptimizedAnimatedNotificationHeaderItem) findViewById(R.id.b22);
        rippleButton = (WaterRippleAnimatedButton) findViewById(R.id.aje);
        rippleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recorded on every tap, before the permission branch.
                JunkDataRepository.setGuideClicked(true);
                if (NotificationListenerChecker.isNotificationListenerEnabled(NotificationOrganizerGuideActivity.this)) {
                    startActivity(new Intent(NotificationOrganizerGuideActivity.this, NotificationOrganizerActivity.class));
                    finish();
                } else {
                    // The ignore flag is set before settings open so onDestroy restores it even if
                    // the launch below fails; the failure is only logged, and the hint and polling
                    // still start.
                    NotificationUtils.ignoreSystemSettings("com.android.settings");
                    ignoringSystemSettings = true;
                    try {
                        Intent it = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                        startActivity(it);
                    } catch (Exception e) {
                        DebugLogger.log("NOTIFICATION_ORGANIZER_GUIDE_ACTIVITY",
                                "start system setting error!");
                    }
                    DebugLogger.log("NOTIFICATION_ORGANIZER_GUIDE_ACTIVITY",
                            "PermissionHintController.createPermissionHintTip()");
                    NotificationUtils.showPermissionHint();

                    // Poll for the listener permission every second, give up after two minutes
                    pollHandler.removeMessages(
                            100);
                    pollHandler.removeMessages(
                            101);
                    pollHandler.sendEmptyMessageDelayed(
                            100, 1000);
                    pollHandler.sendEmptyMessageDelayed(
                            101, 120000);
                }
                EventLogger.logEvent("Content_Clicked",
                        "Placement_Content", "DonePage_NotificationOrganizer");
            }
        });

        startHeaderAnimation();
    }

    /**
     * Timeline: 200 ms post delay, then a 300 ms start delay, then the header scales 1 to 1.25,
     * and the collapse starts when that ends.
     */
    private void startHeaderAnimation() {
        pollHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator scaleAnim = headerItem.createScaleAnimator(1f, 1.25f);
                scaleAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        collapseGroup.collapse(animationCallback);
                    }
                });
                scaleAnim.setStartDelay(300);
                scaleAnim.start();
            }
        }, 200);
    }

    /**
     * Six 400 ms blinks with start delays of 0 to 400 ms, so the set ends after about 800 ms. The
     * ripple then starts with a repeat count of 1.
     */
    private void playFinishAnimations() {
        List<Animator> animatorList = new ArrayList<Animator>();

        animatorList.add(createBlinkAnimator(findViewById(R.id.dn), 400, 0));
        animatorList.add(createBlinkAnimator(findViewById(R.id.dp), 400, 200));
        animatorList.add(createBlinkAnimator(findViewById(R.id.dq), 400, 100));
        animatorList.add(createBlinkAnimator(findViewById(R.id.dr), 400, 200));
        animatorList.add(createBlinkAnimator(findViewById(R.id.ds), 400, 400));
        animatorList.add(createBlinkAnimator(findViewById(R.id.dt), 400, 300));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rippleButton.setRepeatCount(1);
                rippleButton.startRipple();
            }
        });

        animatorSet.start();
    }

    /**
     * Alpha goes 0 to 1 to 0, so each view ends invisible.
     */
    private Animator createBlinkAnimator(View target, long duration, long startDelay) {
        ObjectAnimator alphaAnim = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f, 0f));
        alphaAnim.setDuration(duration);
        alphaAnim.setStartDelay(startDelay);

        return alphaAnim;
    }

    @Override
    protected void applyToolbarColor() {
        // Assigns the toolbar field used by onCreate. On KitKat and later the status bar is made
        // translucent at alpha 44, and the toolbar moves down by the status bar height to sit
        // below it.
        toolbar = (Toolbar) findViewById(R.id.b_a);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtils.setTranslucentStatusBar(this);
            StatusBarUtils.setStatusBarAlpha(this, 44);
            toolbar.setTranslationY(StatusBarUtils.getStatusBarHeight(this));
        }
    }

    @Override
    protected int getThemeRes() {
        return R.style.g2;
    }
}

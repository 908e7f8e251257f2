/*
 * Shows an animated guide to the notification organizer and asks for notification-listener access
 * before opening NotificationOrganizerActivity. The firework entrance plays first. Its content
 * action fades in the label, headerItem scales up, the collapse group collapses while feeding
 * progress to headerItem, headerItem scales back, the icons blink, and the ripple button pulses
 * once. Tapping the button either opens the organizer or sends the user to system settings. In the
 * second case handler6 checks once a second for up to 120 s, then relaunches this activity with an
 * authorization flag that onNewIntent turns into the organizer launch.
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
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview.EntranceLineFireworkView;
import com.bridazo.test.module.notificationcenter.homepage.item.optimizedanimateditem.OptimizedAnimatedNotificationCollapseItemGroup;
import com.bridazo.test.module.notificationcenter.homepage.item.optimizedanimateditem.OptimizedAnimatedNotificationHeaderItem;
import com.bridazo.test.module.notificationcenter.homepage.view.WaterRippleAnimatedButton;

import java.util.ArrayList;
import java.util.List;

public class NotificationOrganizerGuideActivity2 extends DonePageActivity4 {

    private static final String TAG = "NOTIFICATION_ORGANIZER_GUIDE_ACTIVITY";
    private static final int MSG_WHAT_NOTIFICATION_LISTENING_CHECK = 100;
    private static final int MSG_WAITING_TIMEOUT = 101;
    private OptimizedAnimatedNotificationCollapseItemGroup collapseItemGroup;
    private OptimizedAnimatedNotificationHeaderItem headerItem;
    private WaterRippleAnimatedButton animatedButton;
    private EntranceController fireworkView;
    protected CharSequence labelTitle;
    protected CharSequence labelSubtitle;
    /**
     * True only between sending the user to settings and onDestroy, which uses it to restore the
     * saved settings state exactly once.
     */
    private boolean isWaitingForPermission;
    private Toolbar toolbar;

    // Polls until the notification listener permission has been granted
    private Handler handler6 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_NOTIFICATION_LISTENING_CHECK:
                    Logger3.log(TAG, "MSG_WHAT_NOTIFICATION_LISTENING_CHECK");
                    // On success the check is not rescheduled, so polling ends here.
                    if (NotificationListenerChecker.isNotificationListenerEnabled(NotificationOrganizerGuideActivity2.this)) {
                        Intent intent = new Intent(AppContext2.getContext(), NotificationOrganizerGuideActivity2.class);
                        intent.putExtra("EXTRA_IS_AUTHORIZATION_SUCCESS", true);
                        intent.putExtra("EXTRA_ENTER_ORGANIZER_BLOCK_ORIGIN_NAME", "SideBar");
                        // SINGLE_TOP with CLEAR_TOP delivers the intent to the existing instance
                        // through onNewIntent; NEW_TASK is needed because the start uses the
                        // application context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        AppContext2.getContext().startActivity(intent);
                        NotificationUtils.clearAuthorizationState();
                    } else {
                        Logger3.log(TAG, "MSG_WHAT_NOTIFICATION_LISTENING_CHECK, continue check");
                        // Not granted yet: check again in 1 s, until MSG_WAITING_TIMEOUT clears
                        // the queue.
                        sendEmptyMessageDelayed(MSG_WHAT_NOTIFICATION_LISTENING_CHECK, 1000);
                    }
                    break;
                case MSG_WAITING_TIMEOUT:
                    Logger3.log(TAG, "MSG_WHAT_NOTIFICATION_LISTENING_CANCEL");
                    // Drops the pending check, so polling stops about 120 s after the button tap.
                    removeMessages(MSG_WHAT_NOTIFICATION_LISTENING_CHECK);
                    break;
            }
        }
    };
    /**
     * Feeds collapse progress to headerItem frame by frame. On completion it scales the header
     * back from 1.25 to 1 after 300 ms, then starts the icon blinks.
     */
    private NotificationCollapseAnimation.AnimationCallback headerAnimationListener = new NotificationCollapseAnimation.AnimationCallback() {
        @Override
        public void onFrame(int position) {
            headerItem.setProgress(position);
        }

        @Override
        public void onComplete() {
            ObjectAnimator animator = headerItem.createScaleAnimator(1.25f, 1f);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    playIconAnimations();
                }
            });
            animator.setStartDelay(300);
            animator.start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bn);

        // toolbar is assigned only in applyToolbarColor, so that method must have run before this
        // line.
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.qm));
        toolbar.setTitle(getIntent().getStringExtra("EXTRA_KEY_TOOLBAR_TITLE"));

        // The navigation icon gets the same tint as the title; if the vector cannot be created,
        // the toolbar keeps its default icon.
        Drawable drawable = VectorDrawableCompat.create(getResources(), R.drawable.ir, null);
        if (drawable != null) {
            drawable.setColorFilter(ContextCompat.getColor(this, R.color.qm), PorterDuff.Mode.SRC_ATOP);
            toolbar.setNavigationIcon(drawable);
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Handles the return from settings. If access is now granted and a run was requested, it
        // goes straight to the organizer and closes the guide.
        if (NotificationListenerChecker.isNotificationListenerEnabled(this) && JunkDataRepository.isOrganizerPending()) {
            Intent intent = new Intent(this, NotificationOrganizerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected String getContentName() {
        return "FullNotification";
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The extra is set only by handler6's relaunch after access was detected; the organizer
        // then opens with origin "SideBar".
        if (intent != null && intent.getBooleanExtra("EXTRA_IS_AUTHORIZATION_SUCCESS", false)) {
            Intent newIntent = new Intent(this, NotificationOrganizerActivity.class);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            newIntent.putExtra("EXTRA_ENTER_ORGANIZER_BLOCK_ORIGIN_NAME", "SideBar");
            startActivity(newIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is cleared before restoring, so the settings state is restored once even if
        // this path runs again.
        if (isWaitingForPermission) {
            isWaitingForPermission = false;
            NotificationUtils.restoreSettingsState("com.android.settings");
        }
        if (animatedButton != null) {
            animatedButton.stopRipple();
        }
        if (fireworkView != null) {
            fireworkView.release();
        }
        // Drops the header callback and both message types so no check or relaunch fires after
        // destruction.
        headerAnimationListener = null;
        handler6.removeMessages(MSG_WAITING_TIMEOUT);
        handler6.removeMessages(MSG_WHAT_NOTIFICATION_LISTENING_CHECK);
    }

    private void setupViews() {
        View contentView = findViewById(R.id.du);
        // Density of 240 dpi or less shrinks the whole guide to 90% so it fits smaller screens.
        boolean isLowDpi = getResources().getDisplayMetrics().densityDpi <= 240;
        if (isLowDpi) {
            contentView.setScaleX(0.9f);
            contentView.setScaleY(0.9f);
        }

        collapseItemGroup = (OptimizedAnimatedNotificationCollapseItemGroup) findViewById(R.id.a2r);
        headerItem = (OptimizedAnimatedNotificationHeaderItem) findViewById(R.id.b22);
        animatedButton = (WaterRippleAnimatedButton) findViewById(R.id.aje);
        animatedButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Marked pending before either branch, so onResume can forward to the
                        // organizer once the user returns with access granted.
                        JunkDataRepository.setOrganizerPending(true);
                        if (NotificationListenerChecker.isNotificationListenerEnabled(NotificationOrganizerGuideActivity2.this)) {
                            startActivity(new Intent(NotificationOrganizerGuideActivity2.this, NotificationOrganizerActivity.class));
                            finish();
                        } else {
                            // Saves the settings state before leaving, so onDestroy can restore it
                            // when isWaitingForPermission is set.
                            NotificationUtils.saveSettingsState("com.android.settings");
                            isWaitingForPermission = true;
                            // Opening the listener settings screen may fail on some devices; the
                            // error is only logged and the hint tip and polling still start.
                            try {
                                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                                startActivity(intent);
                            } catch (Exception e) {
                                Logger3.log(TAG, "start system setting error!");
                            }
                            Logger3.log(TAG, "PermissionHintController.createPermissionHintTip()");
                            NotificationUtils.createPermissionHintTip();
                            // Clearing old messages first keeps repeated taps from stacking
                            // several polling loops or timeouts.
                            handler6.removeMessages(MSG_WHAT_NOTIFICATION_LISTENING_CHECK);
                            handler6.removeMessages(MSG_WAITING_TIMEOUT);
                            handler6.sendEmptyMessageDelayed(MSG_WHAT_NOTIFICATION_LISTENING_CHECK, 1000);
                            // First check after 1 s; the timeout after 120 s stops all further
                            // checks.
                            handler6.sendEmptyMessageDelayed(MSG_WAITING_TIMEOUT, 120000L);
                        }
                        // Logged whichever branch ran.
                        EventLogger.logEvent("Content_Clicked", "Placement_Content", "DonePage_NotificationOrganizer");
                    }
                });

        RelativeLayout labelLayout = (RelativeLayout) findViewById(R.id.atu);
        ViewGroup container = (ViewGroup) findViewById(R.id.a2j);
        // Built as an EntranceLineFireworkView but kept through the EntranceController interface
        // used below.
        this.fireworkView = new EntranceLineFireworkView(this);
        this.labelTitle = getIntent().getCharSequenceExtra("EXTRA_KEY_LABEL_TITLE");
        this.labelSubtitle = getIntent().getCharSequenceExtra("EXTRA_KEY_LABEL_SUBTITLE");

        fireworkView.setLabelTitle(this.labelTitle);
        fireworkView.setLabelSubtitle(this.labelSubtitle);
        fireworkView.setEntranceListener(new EntranceListener() {
            @Override
            public void onPrimaryAction() {
                // The isFinishing guards skip animations when the entrance fires after the
                // activity has started to close.
                if (!isFinishing()) {
                    fireworkView.playAnimation();
                }
            }

            @Override
            public void onContentAction() {
                if (!isFinishing()) {
                    // Fades the label in over 200 ms, making it visible at the start, then hands
                    // over to the header animation.
                    ObjectAnimator labelAnimator = ObjectAnimator.ofFloat(labelLayout, "alpha", 0f, 1f);
                    labelAnimator.setDuration(200);
                    labelAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            labelLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            playHeaderAnimation();
                        }
                    });
                    labelAnimator.start();
                }
            }
        });
        // Waits for the entrance view's first layout before starting the entrance, and removes
        // itself so it runs once; before API 16 only the older removal method exists.
        fireworkView.getEntranceView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    fireworkView.getEntranceView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    fireworkView.getEntranceView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                if (!isFinishing()) {
                    fireworkView.startEntrance();
                }
            }
        });
        container.addView(fireworkView.getEntranceView());
        // Kept hidden until onContentAction fades it in.
        labelLayout.setVisibility(View.GONE);
        findViewById(R.id.tg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void playHeaderAnimation() {
        // Posted on handler6 with a 200 ms delay. The scale-up then waits another 300 ms, so it
        // begins about 500 ms after the label fade ends.
        handler6.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator animator = headerItem.createScaleAnimator(1f, 1.25f);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The collapse reports through headerAnimationListener, which continues
                        // the chain.
                        collapseItemGroup.collapse(headerAnimationListener);
                    }
                });
                animator.setStartDelay(300);
                animator.start();
            }
        }, 200);
    }

    private void playIconAnimations() {
        // Six icons blink for 400 ms each with start delays from 0 to 400 ms. The set ends when
        // the 400 ms-delayed one finishes, about 800 ms in, and only then does the ripple pulse
        // once.
        List<Animator> animators = new ArrayList<>();
        animators.add(createFadeAnimator(findViewById(R.id.dn), 400, 0));
        animators.add(createFadeAnimator(findViewById(R.id.dp), 400, 200));
        animators.add(createFadeAnimator(findViewById(R.id.dq), 400, 100));
        animators.add(createFadeAnimator(findViewById(R.id.dr), 400, 200));
        animators.add(createFadeAnimator(findViewById(R.id.ds), 400, 400));
        animators.add(createFadeAnimator(findViewById(R.id.dt), 400, 300));

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animatedButton.setRepeatCount(1);
                animatedButton.startRipple();
            }
        });
        set.start();
    }

    private Animator createFadeAnimator(View target, long duration, long startDelay) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                target, PropertyValuesHolder.ofFloat("alpha", 0, 1, 0));
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        return animator;
    }

    @Override
    protected void applyToolbarColor() {
        // The only place toolbar is assigned.
        toolbar = (Toolbar) findViewById(R.id.b_a);
        // From API 19 the status bar is made translucent (alpha 44), and the toolbar is shifted
        // down by its height so it does not sit underneath.
        if (Build.VERSION.SDK_INT >= 19) {
            StatusBarUtils.setTranslucentStatusBar(this);
            StatusBarUtils.setStatusBarAlpha(this, 44);
            toolbar.setTranslationY(StatusBarUtils.getStatusBarHeight(this));
        }
    }

    @Override
    protected int getThemeRes() {
        return R.style.fc;
    }

}

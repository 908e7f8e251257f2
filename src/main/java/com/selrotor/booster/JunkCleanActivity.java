/*
 * Drives the junk scan screen. It registers a listener with JunkCleanManager and turns each
 * progress report into animations of the ring's sweep and of the size counter. Scanned paths roll
 * through the status line, one per 160 ms tick. As the animated size passes 10 MB and then 70 MB,
 * the background fades to other colours. When the scan finishes, a last animation fades the
 * content out, then opens the promote page if no junk was found or the detail page otherwise.
 * onResume repeats this routing for a finished scan, and onDestroy unregisters the listener and
 * clears every handler.
 */
package com.selrotor.booster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.bridazo.test.module.junkclean.view.EasyJunkCircle;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 垃圾清理扫描页
 */
public class JunkCleanActivity extends BoosterBaseActivity {
    private ViewGroup contentContainer;
    private TextView sizeText;
    private TextView statusText;
    private EasyJunkCircle junkCircle;

    /**
     * Last sweep value drawn on the ring; each new progress animation starts from here, so the
     * ring continues from where the previous animation stopped.
     */
    private float currentProgress;
    private boolean scanFinished;
    /**
     * Last size shown, in bytes; it is the start value of the next size animation.
     */
    private long currentSize;
    /**
     * True between onStart and onStop; the fade-out navigates only while it is set.
     */
    private boolean started;
    private ValueAnimator progressAnimator;
    private ValueAnimator sizeAnimator;
    /**
     * Scanned paths waiting to be shown; updateProgress fills it and textHandler drains it one per
     * tick.
     */
    private Queue<String> pendingMessages = new LinkedList<>();
    /**
     * Message 1000 re-posts itself every 160 ms and shows the next queued path if there is one,
     * until onFinished or onDestroy removes it.
     */
    private Handler textHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    if (pendingMessages.peek() != null) {
                        statusText.setText(pendingMessages.poll());
                    }
                    sendEmptyMessageDelayed(1000, 160);
                    break;
            }
        }
    };
    /**
     * Runs the delayed progress animations and the ring's first animation; it is cleared when the
     * scan finishes so that earlier pending updates cannot start after the final one.
     */
    private Handler progressHandler = new Handler();
    private Handler delayHandler = new Handler();
    private Handler finishHandler = new Handler();
    private Handler animHandler = new Handler();
    private JunkCleanManager.JunkCleanListener scanListener;
    private View rootView;
    /**
     * Latches so each background change starts once; animateBackground can reset highSizeWarned to
     * allow a retry.
     */
    private boolean lowSizeWarned;
    private boolean highSizeWarned;
    private ValueAnimator colorAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ch);
        initViews();
        startProgressUpdates();
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (scanFinished) {
            // A finished scan is routed here as well, which covers the case where the fade-out
            // ended while started was false and so did nothing.
            if (JunkCleanManager.getInstance().getLatestItem().getResult().getTotalSize() == 0) {
                PromoteUtil.startPromoteActivity(this, "JunkClean", getString(R.string.i_), getString(R.string.a0o), "");
                CleanPrefs.setLastJunkSize(0);
                CleanPrefs.setScanned(true);
                CleanPrefs.setNeedDoneAd(true);
                CleanPrefs.updateLastCleanTime();
                finish();
            } else {
                startActivity(new Intent(this, JunkCleanDetailActivity.class));
                finish();
                EventTracker.logEvent("Clean_DetailPage_Viewed", "From", "From = CleanPage");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener and every pending callback stops scan reports and delayed
        // animations from reaching the views after destruction.
        JunkCleanManager.getInstance().unregisterListener(scanListener);
        if (junkCircle != null) {
            junkCircle.stop();
        }

        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
        if (animHandler != null) {
            animHandler.removeCallbacksAndMessages(null);
        }
        if (finishHandler != null) {
            finishHandler.removeCallbacksAndMessages(null);
        }
        textHandler.removeMessages(1000);
    }

    private void startProgressUpdates() {
        JunkCleanManager.getInstance().registerListener(scanListener = new JunkCleanManager.JunkCleanListener() {
            @Override
            public void onProgress(JunkCleanManager.JunkCleanResult result) {
                // The reported progress is divided by 100, so a report of 40 becomes 0.4.
                float progress = result.getProgress() / 100.0f;
                updateProgress(result.currentPath, scanFinished, result.getTotalSize(), progress);
            }

            @Override
            public void onFinished(JunkCleanItem result) {
                scanFinished = true;
                // A null path queues nothing new, and progress 1 makes the ring fill.
                updateProgress(null, scanFinished, result.getResult().getTotalSize(), 1);
                // Stops the path ticker; paths still queued are not shown.
                textHandler.removeMessages(1000);
            }
        });
        textHandler.sendEmptyMessage(1000);
    }

    private void updateProgress(final String name, final boolean finished, final long size, final float progress) {
        if (!TextUtils.isEmpty(name)) {
            pendingMessages.offer(name);
        }
        if (finished) {
            // On the final report, drop any update still waiting out its 500 ms delay, so it
            // cannot run later and replace the finishing animations.
            progressHandler.removeCallbacksAndMessages(null);
        }
        progressHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                // Progress is floored at 0.85. A report of 0.3 still animates the ring toward 0.85
                // over 6000 ms, and the final report of 1 fills the rest in 1500 ms.
                float p = progress < 0.85f ? 0.85f : progress;
                // A newer report replaces animations that are still running. Cancelling an
                // animator ends it, so its listeners are removed first; otherwise a cancelled
                // final size animator would run its end listener and start the fade-out.
                if (progressAnimator != null && sizeAnimator != null
                        && (progressAnimator.isRunning() || sizeAnimator.isRunning())) {
                    progressAnimator.removeAllListeners();
                    progressAnimator.cancel();
                    sizeAnimator.removeAllListeners();
                    sizeAnimator.cancel();
                }
                progressAnimator = ValueAnimator.ofFloat(currentProgress, p);
                progressAnimator.setInterpolator(new LinearInterpolator());
                progressAnimator.setDuration(finished ? 1500 : 6000).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        currentProgress = (float) valueAnimator.getAnimatedValue();
                        junkCircle.setSweepAngle(currentProgress);
                    }
                });
                progressAnimator.setInterpolator(new LinearInterpolator());
                // Counts from the size last shown up to the newly reported size.
                sizeAnimator = ValueAnimator.ofFloat(currentSize, size);
                sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // The animated float is truncated to whole bytes and formatted as number
                        // and unit for the label.
                        currentSize = (long) (float) valueAnimator.getAnimatedValue();
                        FileSizeFormatter fileSizeFormatter = new FileSizeFormatter(currentSize);
                        sizeText.setText(fileSizeFormatter.number + " " + fileSizeFormatter.unit);
                        // 超过10MB、70MB时切换背景色
                        if (!lowSizeWarned && currentSize > 10485760L) {
                            lowSizeWarned = true;
                            animateBackground(JunkCleanUtils.COLOR_MEDIUM);
                        } else if (!highSizeWarned && currentSize > 73400320L) {
                            highSizeWarned = true;
                            animateBackground(JunkCleanUtils.COLOR_HIGHEST);
                        }
                    }
                });
                sizeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                sizeAnimator.setDuration(finished ? 1500 : 6000);
                // Only the final animation calls the ring's startWithDelay with 1500, matching the
                // 1500 ms duration, and moves on to the fade-out when the size count ends.
                if (finished) {
                    junkCircle.startWithDelay(1500);
                    sizeAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            finishWithAnimation();
                        }
                    });
                }
                sizeAnimator.start();
                progressAnimator.start();
            }
        }, 500);
    }

    private void finishWithAnimation() {
        // Fades the content from opaque to clear over 1000 ms while the ring is dismissed over the
        // same time.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = valueAnimator.getAnimatedFraction();
                contentContainer.setAlpha(1 - value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Navigation is skipped while stopped and left to onResume, which checks
                // scanFinished.
                if (started) {
                    // No junk was found: record an empty clean in CleanPrefs and show the promote
                    // page instead of the detail list.
                    if (JunkCleanManager.getInstance().getLatestItem().getResult().getTotalSize() == 0) {
                        PromoteUtil.startPromoteActivity(JunkCleanActivity.this, "JunkClean", getString(R.string.i_), getString(R.string.a0o), "");
                        CleanPrefs.setLastJunkSize(0);
                        CleanPrefs.setScanned(true);
                        CleanPrefs.setNeedDoneAd(true);
                        CleanPrefs.updateLastCleanTime();
                        finish();
                    } else {
                        Intent intent = new Intent(JunkCleanActivity.this, JunkCleanDetailActivity.class);
                        startActivity(intent);
                        finish();
                        EventTracker.logEvent("Clean_DetailPage_Viewed", "From", "From = CleanPage");
                    }
                }
            }

        });
        animator.setDuration(1000);
        junkCircle.dismiss(1000);
        animator.start();
    }

    private void initViews() {
        rootView = findViewById(R.id.ay);
        rootView.setBackgroundColor(ThemeUtils.getThemeColor());
        currentSize = 0;
        Toolbar toolbar = (Toolbar) findViewById(R.id.ax);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.qm));
        toolbar.setTitle(getString(R.string.i_));
        VectorDrawableCompat navigationIcon = VectorDrawableCompat.create(getResources(), R.drawable.it, null);
        navigationIcon.setColorFilter(getResources().getColor(R.color.qm), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(navigationIcon);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Pads the root by the status bar height so the content sits below the bar;
        // applyToolbarColor sets the same padding.
        rootView.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);

        contentContainer = (ViewGroup) rootView.findViewById(R.id.at);
        sizeText = (TextView) rootView.findViewById(R.id.aw);
        statusText = (TextView) rootView.findViewById(R.id.au);
        junkCircle = (EasyJunkCircle) findViewById(R.id.as);
        // The ring starts its animation 500 ms after the views are ready. Because this is posted
        // on progressHandler, the clear at scan end also drops it if it has not run yet.
        progressHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                junkCircle.startAnimation();
            }
        }, 500);
    }

    /**
     * Fades the background to the colour for the given level over 750 ms. The medium fade starts
     * from the theme colour and is kept in colorAnimator; the highest fade starts from the medium
     * target colour.
     */
    private void animateBackground(int level) {
        if (level == JunkCleanUtils.COLOR_MEDIUM) {
            colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), ThemeUtils.getThemeColor(), getResources().getColor(R.color.lk));
            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    rootView.setBackgroundColor(((Integer) animator.getAnimatedValue()).intValue());
                }
            });
            colorAnimator.setDuration(750);
            colorAnimator.start();
        } else if (level == JunkCleanUtils.COLOR_HIGHEST) {
            // While the medium fade is still running, the highest one is put off; clearing
            // highSizeWarned lets the next size update ask again.
            if (colorAnimator != null && colorAnimator.isRunning()) {
                highSizeWarned = false;
                return;
            }
            ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), getResources().getColor(R.color.lk), getResources().getColor(R.color.le));
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    rootView.setBackgroundColor(((Integer) animator.getAnimatedValue()).intValue());
                }
            });
            animator.setDuration(750);
            animator.start();
        }
    }

    @Override
    protected void applyToolbarColor() {
        // From KitKat on, the status bar is made translucent, so the root is padded down by its
        // height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtils.setTranslucentStatusBar(this);
            StatusBarUtils.setStatusBarAlpha(this, 44);
            findViewById(R.id.ay).setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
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

}

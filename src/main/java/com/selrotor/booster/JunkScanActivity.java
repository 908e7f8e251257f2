/*
 * Runs the junk-scan screen and shows its progress while the scan is under way. It asks for
 * storage permission first and starts the scan only once permission is held. The scan registers a
 * JunkCleanManager listener, and each progress report animates three category sizes, a combined
 * total and a progress ring. Each report also queues the current path for a text ticker.
 * Completion needs two flags: scanFinished, set when the final total animation ends, and
 * ringFinished, set when the ring reports it is done. Whichever is set second calls
 * showScanResult. That call only leaves the screen while the activity is resumed; otherwise
 * onResume repeats it because scanComplete stays set. finish and onDestroy cancel animators and
 * clear all handlers.
 */
package com.selrotor.booster;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.bridazo.test.module.junkclean.view.CircleProgressView;
import com.bridazo.test.module.junkclean.view.FlashScaleIconView;

import java.util.LinkedList;
import java.util.Queue;

public class JunkScanActivity extends BoosterBaseActivity {

    private CircleProgressView progressView;

    private TextView scanItemText;

    private TextView sizeValueText;

    private TextView sizeUnitText;

    private FlashScaleIconView cleanIconView;

    private FlashScaleIconView systemIconView;

    private FlashScaleIconView appIconView;

    private TextView systemJunkText;

    private TextView appCacheText;

    private TextView cacheText;

    /**
     * The four size fields hold the values currently on screen; every new animator starts from
     * them so a later report continues from what is shown instead of jumping back.
     */
    private long systemJunkSize;

    private long appCacheSize;

    private long totalCacheSize;

    private long totalJunkSize;

    private ViewGroup contentContainer;

    private JunkCleanManager.JunkCleanListener scanListener;
    private ExpressAd scanTask;

    private ValueAnimator progressAnimator;
    private ValueAnimator sizeAnimator;
    private ValueAnimator totalSizeAnimator;
    private ValueAnimator systemJunkAnimator;
    private ValueAnimator appCacheAnimator;
    private ValueAnimator backgroundAnimator;
    /**
     * Filled by showScanStep with each non-empty path and drained one entry per ticker tick, so
     * paths appear in arrival order even when reports come faster than the ticker.
     */
    private Queue<String> textQueue = new LinkedList<>();
    /**
     * Message 1000 shows the next queued path and reposts itself every 160 ms; it runs from
     * startScan until onFinished or onDestroy removes it.
     */
    private Handler textHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    if (textQueue.peek() != null) {
                        scanItemText.setText(textQueue.poll());
                    }
                    sendEmptyMessageDelayed(1000, 160);
            }
        }
    };

    /**
     * The ring's current value and the start point of the next ring animation.
     */
    private float progressFraction;

    /**
     * Each flag makes its background change fire once; updateBackground may clear the 70 MB one so
     * it is tried again.
     */
    private boolean milestone10MbShown;
    private boolean milestone70MbShown;

    /**
     * Each category has its own handler, so its final report can drop that category's pending
     * posts without touching the others.
     */
    private Handler mainHandler = new Handler();
    private Handler systemJunkHandler = new Handler();
    private Handler appJunkHandler = new Handler();
    private Handler cacheHandler = new Handler();

    private boolean scanFinished;

    /**
     * Set when the progress ring's finish animation ends. The ring can end before the final total
     * animation, which then leaves the screen itself.
     */
    private boolean ringFinished;

    /**
     * Set only in onFinished; until then every progress step is animated as not final.
     */
    private boolean scanComplete;

    /**
     * showScanResult only navigates while this is true. A scan that completes in the background is
     * handled on the next onResume.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ci);

        // With permission already granted, the scan is posted to a later main-loop pass instead of
        // starting inside onCreate; without it, the permission result decides.
        if (!PermissionHelper.hasStoragePermission(this)) {
            PermissionCompat.requestPermissions(this,
                    new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    startScan();
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent only asks again for missing permission; starting the scan is left to
        // onRequestPermissionsResult.
        if (!PermissionHelper.hasStoragePermission(this)) {
            PermissionCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 0 is the only one this class sends; a denial or any other code closes the
        // screen.
        switch (requestCode) {
            case 0:
                if (PermissionHelper.hasStoragePermission(this)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startScan();
                        }
                    });
                } else {
                    finish();
                }
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called again after the default back handling so the overridden finish stops
        // the views and animators.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventLogger.logEvent("scan_viewed", "home_banner", "false", "detail_banner", "false", "scan_banner", "false");
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Picks up a scan that completed while paused, since showScanResult did nothing then.
        if (scanComplete) {
            showScanResult();
        }
        // The screen is kept on only while the activity is in the foreground; onPause clears the
        // flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JunkCleanManager.getInstance().unregisterListener(scanListener);

        if (progressAnimator != null) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        if (totalSizeAnimator != null) {
            totalSizeAnimator.removeAllUpdateListeners();
            totalSizeAnimator.cancel();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (systemJunkHandler != null) {
            systemJunkHandler.removeCallbacksAndMessages(null);
        }
        if (cacheHandler != null) {
            cacheHandler.removeCallbacksAndMessages(null);
        }
        if (appJunkHandler != null) {
            appJunkHandler.removeCallbacksAndMessages(null);
        }
        // Stops the path ticker, which would otherwise keep reposting itself.
        textHandler.removeMessages(1000);
        if (scanTask != null) {
            scanTask.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // After the base finish, the icon animations, the ring and the size animators are stopped,
        // and their update listeners are removed before cancel so a cancel does not push one more
        // value into the views.
        super.finish();

        cleanIconView.stopAnimation();
        systemIconView.stopAnimation();
        appIconView.stopAnimation();
        progressView.stop();
        if (progressAnimator != null) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        if (totalSizeAnimator != null) {
            totalSizeAnimator.removeAllUpdateListeners();
            totalSizeAnimator.cancel();
        }

        if (systemJunkAnimator != null) {
            systemJunkAnimator.removeAllUpdateListeners();
            systemJunkAnimator.cancel();
        }
        if (sizeAnimator != null) {
            sizeAnimator.removeAllUpdateListeners();
            sizeAnimator.cancel();
        }
        if (appCacheAnimator != null) {
            appCacheAnimator.removeAllUpdateListeners();
            appCacheAnimator.cancel();
        }
    }

    private void showScanResult() {
        if (resumed) {
            // A total of zero skips the detail page: a promotion screen is shown and the
            // preferences record a cleaned state with a last size of 0 and the current clean time.
            if (JunkCleanManager.getInstance().getLatestItem().getResult().getTotalSize() == 0L) {
                PromoteUtil.startPromoteActivity(this, "JunkClean", getString(R.string.i_),
                        getString(R.string.a0o), "");
                CleanPrefs.setLastJunkSize(0L);
                CleanPrefs.setCleaned(true);
                CleanPrefs.setScanned(true);
                CleanPrefs.updateLastCleanTime();
                finish();
            } else {
                Intent intent = new Intent(this, JunkCleanDetailActivity.class);
                startActivity(intent);
                finish();
                EventTracker.logEvent("Clean_DetailPage_Viewed", "From",
                        "From = CleanPage");
            }
        }
    }

    /**
     * Schedules one step of the ring and the total: progress steps wait 500 ms and animate over
     * 6000 ms, the final step waits 1500 ms and animates over 1500 ms. The final step first clears
     * all pending posts on mainHandler, so a late progress step cannot start after it and pull the
     * values back.
     */
    private void showScanStep(final String title, final boolean scanComplete, final long scanSize,
            final float progress) {
        long delay = scanComplete ? 1500 : 500;

        if (!TextUtils.isEmpty(title)) {
            textQueue.offer(title);
        }

        if (scanComplete) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (progressAnimator != null) {
                    progressAnimator.cancel();
                    progressAnimator.removeAllUpdateListeners();
                    progressAnimator.removeAllListeners();
                }
                // The target never falls below 0.85. For example, a report of 0.3 still moves the
                // ring toward 0.85 over 6 s, and only the final step with 1.0 takes it beyond
                // that.
                final float endVal = progress < 0.85f ? 0.85f : progress;
                progressAnimator = ValueAnimator.ofFloat(progressFraction, endVal);
                progressAnimator.setInterpolator(new LinearInterpolator());
                progressAnimator.setDuration(scanComplete ? 1500 : 6000).addUpdateListener(
                        new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                progressFraction = (float) animation.getAnimatedValue();
                                progressView.setProgress(progressFraction);
                            }
                        });
                progressAnimator.setInterpolator(new LinearInterpolator());
                if (totalSizeAnimator != null) {
                    totalSizeAnimator.removeAllUpdateListeners();
                    totalSizeAnimator.cancel();
                }
                // The total starts no lower than the sum of the three category values now shown.
                // For example, with 2 MB cache, 3 MB system and 1 MB app against a shown total of
                // 5 MB, the animation starts from 6 MB.
                totalJunkSize = totalCacheSize + systemJunkSize + appCacheSize > totalJunkSize ?
                        totalCacheSize + systemJunkSize + appCacheSize : totalJunkSize;

                totalSizeAnimator = ValueAnimator.ofFloat(totalJunkSize, scanSize);
                totalSizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The float value is truncated to whole bytes and kept as the displayed
                        // total.
                        totalJunkSize = (long) (float) animation.getAnimatedValue();

                        FileSizeFormatter sizeArray = new FileSizeFormatter(totalJunkSize);
                        sizeValueText.setText(sizeArray.number);
                        sizeUnitText.setText(sizeArray.unit);

                        // Background color changes once the total passes 10 MB and again past 70 MB
                        if (!milestone10MbShown && totalJunkSize > 10485760L) {
                            // Because of the else-if, at most one change happens per frame; a
                            // total that jumps past 70 MB at once gets the medium color first and
                            // the highest on a later frame.
                            milestone10MbShown = true;
                            updateBackground(JunkCleanUtils.COLOR_MEDIUM);
                        } else if (!milestone70MbShown && totalJunkSize > 73400320L) {
                            milestone70MbShown = true;
                            updateBackground(JunkCleanUtils.COLOR_HIGHEST);
                        }
                    }
                });
                totalSizeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                totalSizeAnimator.setDuration(scanComplete ? 1500 : 6000);
                if (scanComplete) {
                    // Only the final step reports its end, and that end is what sets scanFinished.
                    totalSizeAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            scanFinished = true;
                            // finish() cancels this animator, which also lands here.
                            if (ringFinished && !isFinishing()) {
                                showScanResult();
                            }
                        }
                    });
                }

                AnimatorSet animatorSet = new AnimatorSet();
                // Ring and total run together with the same duration, so both reach their targets
                // at the same moment.
                animatorSet.playTogether(totalSizeAnimator, progressAnimator);
                animatorSet.start();
            }
        }, delay);
    }

    /**
     * Progress reports start after 1500 ms; the final report drops any pending progress post and
     * starts at once. The animation runs from the displayed system size to the new one, and only
     * the final run ends with an icon color pulse chosen by size.
     */
    private void animateSystemJunk(boolean scanComplete, final long size) {
        long delay = scanComplete ? 0 : 1500;
        if (scanComplete) {
            systemJunkHandler.removeCallbacksAndMessages(null);
        }
        systemJunkHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (systemJunkAnimator != null) {
                    systemJunkAnimator.cancel();
                    systemJunkAnimator.removeAllUpdateListeners();
                }
                systemJunkAnimator = ValueAnimator.ofFloat(systemJunkSize, size);
                systemJunkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        long animatedValue = (long) (float) animation.getAnimatedValue();
                        systemJunkSize = animatedValue;
                        FileSizeFormatter sizeArray = new FileSizeFormatter(systemJunkSize);
                        systemJunkText.setText(sizeArray.text);
                    }
                });
                if (scanComplete) {
                    systemJunkAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            systemIconView.playColorPulse(JunkCleanUtils.getSizeColor(size));
                        }
                    });
                }
                systemJunkAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                systemJunkAnimator.setDuration(scanComplete ? 1500 : 6000).start();
            }
        }, delay);
    }

    private void animateAppJunk(boolean scanComplete, final long size) {
        // Uses the same timing and final-pulse rules as animateSystemJunk, applied to the app-junk
        // value, its text and its icon.
        long delay = scanComplete ? 0 : 1500;
        if (scanComplete) {
            appJunkHandler.removeCallbacksAndMessages(null);
        }
        appJunkHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (appCacheAnimator != null) {
                    appCacheAnimator.cancel();
                    appCacheAnimator.removeAllUpdateListeners();
                }
                appCacheAnimator = ValueAnimator.ofFloat(appCacheSize, size);
                appCacheAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        long animatedValue = (long) (float) animation.getAnimatedValue();
                        appCacheSize = animatedValue;
                        FileSizeFormatter sizeArray = new FileSizeFormatter(appCacheSize);
                        appCacheText.setText(sizeArray.text);
                    }
                });
                if (scanComplete) {
                    appCacheAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            appIconView.playColorPulse(JunkCleanUtils.getSizeColor(size));
                        }
                    });
                }
                appCacheAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                appCacheAnimator.setDuration(scanComplete ? 1500 : 6000).start();
            }
        }, delay);
    }

    private void animateCacheSize(boolean scanComplete, final long size) {
        // Uses the same timing and final-pulse rules as animateSystemJunk, applied to the cache
        // total, its text and the clean icon.
        long delay = scanComplete ? 0 : 1500;
        if (scanComplete) {
            cacheHandler.removeCallbacksAndMessages(null);
        }
        cacheHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (sizeAnimator != null) {
                    sizeAnimator.cancel();
                    sizeAnimator.removeAllUpdateListeners();
                }
                sizeAnimator = ValueAnimator.ofFloat(totalCacheSize, size);
                sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        long animatedValue = (long) (float) animation.getAnimatedValue();
                        totalCacheSize = animatedValue;
                        FileSizeFormatter sizeArray = new FileSizeFormatter(totalCacheSize);
                        cacheText.setText(sizeArray.text);
                    }
                });
                if (scanComplete) {
                    sizeAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            cleanIconView.playColorPulse(JunkCleanUtils.getSizeColor(size));
                        }
                    });
                }
                sizeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                sizeAnimator.setDuration(scanComplete ? 1500 : 6000).start();
            }
        }, delay);
    }

    private void initViews() {
        contentContainer = (ViewGroup) findViewById(R.id.afz);

        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        toolbar.setTitleTextColor(getResources().getColor(R.color.qm));
        toolbar.setTitle(getString(R.string.i_));

        VectorDrawableCompat upArrow =
                VectorDrawableCompat.create(getResources(), R.drawable.it, null);
        upArrow.setColorFilter(getResources().getColor(R.color.qm), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(upArrow);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressView = (CircleProgressView) findViewById(R.id.awg);
        // Sets ringFinished and, if the final total animation has already ended, goes on to the
        // result.
        progressView.setListener(new CircleProgressView.OnFinishListener() {
            @Override
            public void onFinished() {
                ringFinished = true;
                if (scanFinished) {
                    showScanResult();
                }
            }
        });
        sizeValueText = (TextView) findViewById(R.id.ae4);
        sizeUnitText = (TextView) findViewById(R.id.ae7);
        systemIconView = (FlashScaleIconView) findViewById(R.id.a_p);
        appIconView = (FlashScaleIconView) findViewById(R.id.a_o);
        cleanIconView = (FlashScaleIconView) findViewById(R.id.a_n);
        // The three icon animations start together 100 ms after the views are looked up.
        cleanIconView.postDelayed(new Runnable() {
            @Override
            public void run() {
                cleanIconView.startAnimation();
                systemIconView.startAnimation();
                appIconView.startAnimation();
            }
        }, 100);

        scanItemText = (TextView) findViewById(R.id.awi);
        systemJunkText = (TextView) findViewById(R.id.b6k);
        appCacheText = (TextView) findViewById(R.id.agz);
        cacheText = (TextView) findViewById(R.id.eq);
    }

    /**
     * Each category keeps its own done flag in the listener; once a flag is set, later reports no
     * longer animate that category. The flag appJunkComplete follows cacheState and drives
     * animateCacheSize, while cacheComplete follows appJunkState and drives animateAppJunk.
     */
    private void startScan() {
        JunkCleanManager.getInstance().registerListener(scanListener = new JunkCleanManager.JunkCleanListener() {
            private boolean systemJunkComplete;
            private boolean appJunkComplete;
            private boolean cacheComplete;

            @Override
            public void onProgress(JunkCleanManager.JunkCleanResult result) {
                // A stage state of 25 marks that stage as done
                if (!systemJunkComplete) {
                    // The system value is done only when both the system-cache and residual stages
                    // have reached 25; its size is the sum of the two.
                    systemJunkComplete =
                            result.systemCacheState == 25 && result.residualState == 25;

                    animateSystemJunk(systemJunkComplete, result.systemCacheSize + result.residualSize);
                }
                if (!appJunkComplete) {
                    appJunkComplete = result.cacheState == 25;
                    animateCacheSize(appJunkComplete, result.cacheSize);
                }
                if (!cacheComplete) {
                    cacheComplete = result.appJunkState == 25;
                    animateAppJunk(cacheComplete, result.appJunkSize);
                }
                // The progress value is divided by 100 to get the ring fraction; for example, 40
                // gives 0.4, which the 0.85 floor in showScanStep then raises.
                float progress = result.getProgress() / 100.0f;

                // Passes the activity's scanComplete, still false here, so progress reports never
                // take the final path in showScanStep.
                showScanStep(result.currentPath, scanComplete, result.getTotalSize(), progress);
            }

            @Override
            public void onFinished(JunkCleanItem item) {
                scanComplete = true;
                // Any category not yet reported done is finished with its final size, and it gets
                // its immediate final animation and icon pulse.
                if (!cacheComplete) {
                    animateAppJunk(true, item.getResult().appJunkSize);
                }
                if (!systemJunkComplete) {
                    animateSystemJunk(true, item.getResult().systemCacheSize + item.getResult().residualSize);
                }
                if (!appJunkComplete) {
                    animateCacheSize(true, item.getResult().cacheSize);
                }
                showScanStep(null, scanComplete, item.getResult().getTotalSize(), 1.0f);
                // The ticker stops once the scan finishes; paths still in the queue are not shown.
                textHandler.removeMessages(1000);
            }
        });
        // Starts the ticker right away; it shows nothing until the first path is queued.
        textHandler.sendEmptyMessage(1000);
    }

    @Override
    protected void applyToolbarColor() {
        // The views are looked up here, so they exist only after this call.
        initViews();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtils.setTranslucentStatusBar(this);
            StatusBarUtils.setStatusBarAlpha(this, 0x2c);
            // Content is padded down by the status bar height and not clipped to that padding, so
            // it starts below the translucent bar while the background fills behind it.
            contentContainer.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
            contentContainer.setClipToPadding(false);
        }
    }

    private void updateBackground(int color) {
        // The medium color fades from the theme color to R.color.lk over 750 ms. The highest color
        // fades from R.color.lk to R.color.le, but only once that first fade has stopped. While it
        // is still running, the 70 MB flag is cleared so a later total update tries again.
        if (color == JunkCleanUtils.COLOR_MEDIUM) {
            backgroundAnimator =
                    ValueAnimator.ofObject(new ArgbEvaluator(), ThemeUtils.getThemeColor(),
                            getResources().getColor(R.color.lk));
            backgroundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator va) {
                    contentContainer.setBackgroundColor((Integer) va.getAnimatedValue());
                }
            });
            backgroundAnimator.setDuration(750).start();
        } else if (color == JunkCleanUtils.COLOR_HIGHEST) {
            if (backgroundAnimator != null && backgroundAnimator.isRunning()) {
                milestone70MbShown = false;
            } else {
                ValueAnimator colorAnimator =
                        ValueAnimator.ofObject(new ArgbEvaluator(), getResources().getColor(R.color.lk),
                                getResources().getColor(R.color.le));
                colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator va) {
                        contentContainer.setBackgroundColor((Integer) va.getAnimatedValue());
                    }
                });
                colorAnimator.setDuration(750).start();
            }
        }
    }
}

/*
 * Drives the security scan screen: after staged fade-ins it starts the engine scan of installed
 * apps and, in parallel, a chain of four local checks whose rows flip to safe or risk one after
 * another. Both paths write their findings through SecurityProvider and AdConfigFactory and
 * refresh a shared status line. foundCount counts threats reported by the engine, and handledCount
 * counts failed local checks. The bar shows a local offset of 3 per check (12 in all) plus the
 * engine's share, which is at most 88. The result screen opens only when scanFinished,
 * animationFinished and resumed all hold. Whichever of these events comes last calls
 * finishScanAndOpenResult, and that method clears both flags so it launches once.
 */
package com.selrotor.booster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.device.clean.security.HSSecurityInfo;
import com.bridazo.test.module.security.view.EasyAnimationScanItemView;
import com.bridazo.test.module.security.view.EasySecurityScanProgressView;

import java.util.ArrayList;
import java.util.List;

/**
 * SecurityScanActivity - Security Scan Animation
 *
 * Animates through:
 * 1. Real-time Protection
 * 2. Browsing History
 * 3. Clipboard
 * 4. App Lock
 * 5. Malicious Apps
 */
public class SecurityScanActivity extends BoosterBaseActivity {

    /**
     * Failed local checks; after every increment the new value is written straight away as the
     * stored security issue count.
     */
    private int handledCount;
    /**
     * Apps that the engine reported and SecurityInfoFilter judged a threat.
     */
    private int foundCount;

    private RelativeLayout rootLayout;
    private RelativeLayout contentLayout;
    private EasySecurityScanProgressView scanProgressView;
    private TextView statusText;
    private TextView dotsText;
    private List<EasyAnimationScanItemView> scanItemViews;
    private View footerView;
    /**
     * Level read once in initViews, before this scan records anything; updateStatusText compares
     * it with 0 to decide on the colour animation.
     */
    private int securityLevel;
    /**
     * True between onStart and onStop; every launch path checks it, and onStart retries a launch
     * that was skipped while the screen was stopped.
     */
    private boolean resumed = false;
    /**
     * Set by the engine callbacks when the app scan ends or fails.
     */
    private boolean scanFinished = false;
    /**
     * Set when the last local check, the app lock check, has updated its row.
     */
    private boolean animationFinished = false;
    /**
     * Runnables posted here run on the thread that created the activity, so worker-thread results
     * can update views through it.
     */
    private Handler handler = new Handler();
    private ValueAnimator dotsAnimator;

    /**
     * Engine share of the progress bar, 0 to 88.
     */
    private float scanProgress;
    /**
     * Sum of the local check increments, 0 to 12.
     */
    private float progressOffset;

    /**
     * Kept so that stopScanUpdates can unregister the same callback from the engine.
     */
    private EngineManager.ScanCallback scanListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dm);
        // Drops the window background; the root layout paints its own level colour.
        getWindow().setBackgroundDrawable(null);

        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Keeps the screen on only while the activity is visible; onStop clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        resumed = true;
        // Both steps may finish while the activity is stopped, and their launch is skipped then;
        // this retries it on return.
        if (animationFinished && scanFinished) {
            finishScanAndOpenResult();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dots animation, unregisters the engine callback and drops every pending
        // handler runnable, so no delayed step touches views after destruction.
        stopScanUpdates();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void applyToolbarColor() {
        // On KitKat and later the status bar is made translucent, and the root view is padded by
        // its height so the content starts below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtils.setTranslucentStatusBar(this);
            StatusBarUtils.setStatusBarAlpha(this, 44);
            findViewById(R.id.aun)
                    .setPadding(0, StatusBarUtils.getStatusBarHeight((Context) this), 0, 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up button closes the screen; super is still called after the switch.
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void stopScanUpdates() {
        if (dotsAnimator != null) {
            dotsAnimator.removeAllUpdateListeners();
            dotsAnimator.cancel();
        }
        if (scanListener != null) {
            EngineManager.getInstance().removeScanCallback(scanListener);
        }
    }

    // ==================== Views ====================

    private void initViews() {
        // Captured before the scan changes stored state, so it reflects the level shown on entry.
        securityLevel = AdConfigFactory.getSecurityLevel();

        rootLayout = (RelativeLayout) findViewById(R.id.aun);
        rootLayout.setBackgroundColor(AdConfigFactory.getSecurityColor(securityLevel, this));

        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        toolbar.setTitleTextColor(getResources().getColor(R.color.qm));
        toolbar.setTitle(getString(R.string.a_x));
        Drawable navigationIcon = VectorDrawableCompat
                .create(getResources(), R.drawable.ir, null);
        navigationIcon.setColorFilter(getResources().getColor(R.color.qm), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(navigationIcon);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        contentLayout = (RelativeLayout) findViewById(R.id.azv);
        contentLayout.setAlpha(0f);
        scanProgressView = (EasySecurityScanProgressView) findViewById(R.id.az_);
        scanProgressView.setAlpha(0f);

        LinearLayout container = (LinearLayout) findViewById(R.id.az7);
        statusText = (TextView) findViewById(R.id.awm);
        TextView scanningText = (TextView) findViewById(R.id.awo);
        dotsText = (TextView) findViewById(R.id.awn);

        String text = getString(R.string.pm);
        // Cuts the label before the last '.' and two more characters; for example, "Scanning..."
        // has its last '.' at index 10, giving substring(0, 8), "Scanning". The string needs a '.'
        // at index 2 or higher, otherwise substring throws.
        scanningText.setText(text.substring(0, text.lastIndexOf(".") - 2));
        updateStatusText();

        scanItemViews = new ArrayList<>();
        // Row order is relied on by index: 0 real-time protection, 1 browsing history, 2
        // clipboard, 3 app lock, 4 the engine's app scan.
        scanItemViews.add(createScanItem(R.drawable.a2l, R.string.a7o));
        scanItemViews.add(createScanItem(R.drawable.a2i, R.string.a7l));
        scanItemViews.add(createScanItem(R.drawable.a2k, R.string.a7m));
        scanItemViews.add(createScanItem(R.drawable.a2h, R.string.a7k));
        scanItemViews.add(createScanItem(R.drawable.a2m, R.string.a7t));

        for (EasyAnimationScanItemView v : scanItemViews) {
            v.setAlpha(0f);
            container.addView(v);
        }

        // Rows and footer each get zero height with weight 1, so they split the container height
        // equally.
        footerView = LayoutInflater.from(this).inflate(R.layout.hi, null);
        footerView.setAlpha(0f);
        footerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        container.addView(footerView);

        // Timeline: 500 ms wait, 700 ms content fade, then a 700 ms row fade; the scan starts 1000
        // ms after the rows begin fading.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeInViews();
            }
        }, 500);
    }

    private void animateBackgroundColor() {
        // The start colour comes from the level at the moment of the call, not from the
        // securityLevel field.
        ObjectAnimator colorAnim = ObjectAnimator
                .ofInt(rootLayout, "BackgroundColor",
                        new int[] {AdConfigFactory.getSecurityColor(AdConfigFactory.getSecurityLevel(), this),
                                getResources().getColor(R.color.le)});
        colorAnim.setDuration(400);
        // ArgbEvaluator blends each colour channel separately; animating the raw int would pass
        // through unrelated colours.
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.start();
    }

    private void fadeInViews() {
        ObjectAnimator fadeIn1 = ObjectAnimator.ofFloat(contentLayout, "alpha", 0f, 1f);
        ObjectAnimator fadeIn2 = ObjectAnimator.ofFloat(scanProgressView, "alpha", 0f, 1f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(700);
        animSet.play(fadeIn1).with(fadeIn2);
        // The rows fade only after both content views have finished fading in.
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fadeInScanItems();
            }
        });
        animSet.start();
    }

    private void fadeInScanItems() {
        for (EasyAnimationScanItemView v : scanItemViews) {
            ObjectAnimator alpha = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
            alpha.setDuration(700);
            alpha.start();
        }
        ObjectAnimator alpha = ObjectAnimator.ofFloat(footerView, "alpha", 0f, 1f);
        alpha.setDuration(700);
        alpha.start();

        // Scheduled 1000 ms after the 700 ms row fade begins, so the scan starts 300 ms after the
        // rows are fully visible.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startScan();
            }
        }, 1000);
    }

    private EasyAnimationScanItemView createScanItem(int iconRes, int titleRes) {
        VectorDrawableCompat icon = VectorDrawableCompat.create(getResources(), iconRes, null);
        icon.setColorFilter(getResources().getColor(R.color.cr), PorterDuff.Mode.SRC_ATOP);
        EasyAnimationScanItemView v = new EasyAnimationScanItemView(this, getResources().getString(titleRes), icon);
        // Every row starts in its scanning state until its check calls showSafe or showRisk.
        v.showScanning();
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return v;
    }

    private void startScan() {
        setupNotificationChannel();
        startDotsAnimation();
        // The local checks start 500 ms after the engine scan below is started.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runScanSequence();
            }
        }, 500);

        scanListener = new EngineManager.ScanCallback() {
            // Item total from onProgress, used as the divisor for the engine share in onResult.
            private int totalCount = 0;

            // Whether this scan has seen a threat; the first threat clears the stored malicious
            // app list, so the list holds only this scan's finds.
            private boolean foundAny;

            @Override
            public void onProgress(int totalItemCount) {
                totalCount = totalItemCount;
                scanProgressView.setProgress(0);
                // The view's maximum is set to 100 because updateProgress passes a percentage.
                scanProgressView.setMaxProgress(100);
            }

            @Override
            public void onFinished(List<HSSecurityInfo> list) {
                // Capping the engine share at 88 makes the bar reach 100 once all four local
                // checks have added 12.
                scanProgress = 88;
                updateProgress();

                // With no threat found, the list left by earlier scans is cleared here; with
                // threats, it was cleared at the first one.
                if (!foundAny) {
                    SecurityProvider.clearMaliciousApps(AppContext2.getContext());
                }

                AdConfigFactory.recordScanTime(System.currentTimeMillis());
                SecurityProvider.setVirusScanSucceeded(getApplicationContext(), true);
                SecurityProvider.setScannedAppCount(AppContext2.getContext(), totalCount);
                // Set before the delayed row update, so an onStart within the next 200 ms can
                // already launch the result screen.
                scanFinished = true;

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (foundAny) {
                            scanItemViews.get(4).showRisk();
                        } else {
                            scanItemViews.get(4).showSafe();
                        }
                        if (resumed) {
                            finishScanAndOpenResult();
                        }
                    }
                }, 200);
            }

            @Override
            public void onResult(int count, HSSecurityInfo securityInfo) {
                // Engine share scales linearly to 88; for example, item 30 of 120 gives 88 × 30 /
                // 120 = 22.
                scanProgress = (88f * count) / totalCount;
                scanProgressView.setDesString(securityInfo.getPackageName());
                if (SecurityInfoFilter.isThreat(securityInfo)) {
                    if (!foundAny) {
                        SecurityProvider.clearMaliciousApps(AppContext2.getContext());
                    }
                    foundAny = true;
                    foundCount++;

                    AdConfigFactory.recordScanTime(System.currentTimeMillis());
                    SecurityProvider.addMaliciousApp(AppContext2.getContext(), securityInfo.getPackageName());
                    SecurityInfoManager.getInstance().addFound(securityInfo);
                    updateStatusText();
                }
                updateProgress();
            }

            @Override
            public void onError(int count, String destInfo) {
                // A failed scan still fills the engine share to 88 and marks the scan finished, so
                // the flow reaches the result screen. Unlike onFinished, it writes no scan time or
                // scanned-app count here.
                scanProgress = 88;
                updateProgress();

                scanFinished = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // On error, the app scan row always shows risk.
                        scanItemViews.get(4).showRisk();
                        if (resumed) {
                            finishScanAndOpenResult();
                        }
                    }
                }, 200);
            }
        };
        // Clears threats from any earlier scan before this one starts adding to the list.
        SecurityInfoManager.getInstance().clearFound();
        EngineManager.getInstance()
                .setScanConfig(ScanConfigFactory.getScanConfig());
        EngineManager.getInstance().startScan(scanListener);
    }

    /**
     * Each check receives the next one as its callback, because the browsing history check
     * completes later on a worker thread. Only the app lock step, the last in the chain, sets
     * animationFinished.
     */
    private void runScanSequence() {
        checkRealTimeProtection(new Runnable() {
            @Override
            public void run() {
                checkBrowsingHistory(new Runnable() {
                    @Override
                    public void run() {
                        checkClipboard(new Runnable() {
                            @Override
                            public void run() {
                                checkAppLock(new Runnable() {
                                    @Override
                                    public void run() {
                                        animationFinished = true;
                                        if (resumed) {
                                            finishScanAndOpenResult();
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Each of the four checks adds 3, so the local offset ends at 12.
     */
    private void addProgress(float progress) {
        progressOffset += progress;
        updateProgress();
    }

    /**
     * Displayed percent is local offset plus engine share; for example, two checks done with the
     * engine at 44 shows 6 + 44 = 50.
     */
    private void updateProgress() {
        scanProgressView.setProgressPercent(progressOffset + scanProgress);
    }

    private void checkRealTimeProtection(final Runnable next) {
        // Safe when protection is switched on or the user hid this issue.
        final boolean isSafe = SecurityProvider.getRealTimeProtectionSwitch(this) || !AdConfigFactory.shouldShowIssue(AdConfigFactory.SECURITY_ISSUE_TYPE_REAL_TIME_PROTECTION);
        if (!isSafe) {
            // Issue count and scan time are stored at once, before the row changes.
            handledCount++;
            SecurityProvider.setSecurityIssueCount(AppContext2.getContext(), handledCount);
            AdConfigFactory.recordScanTime(System.currentTimeMillis());
            updateStatusText();
        }
        addProgress(3);

        // The row changes 200 ms later, and only then does the next check start; this gives the
        // step-by-step reveal.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isSafe) {
                    scanItemViews.get(0).showSafe();
                } else {
                    scanItemViews.get(0).showRisk();
                }
                if (next != null) {
                    next.run();
                }
            }
        }, 200);
    }

    private void checkBrowsingHistory(final Runnable next) {
        // The history query runs on a new thread, and its result is posted back through the
        // handler, so counters, storage and views change only on the activity's thread.
        new Thread(new Runnable() {

            // Stays 0 when the issue is hidden. A -1 from getBrowserHistoryCount is stored as it
            // is, but only values above 0 count as a risk.
            private int browsingCount;

            @Override
            public void run() {
                if (AdConfigFactory.shouldShowIssue(AdConfigFactory.SECURITY_ISSUE_TYPE_BROWSING_HISTORY)) {
                    browsingCount = AdConfigFactory.getBrowserHistoryCount();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SecurityProvider.setBrowserHistoryCount(AppContext2.getContext(), browsingCount);
                        if (browsingCount > 0) {
                            handledCount++;
                            SecurityProvider.setSecurityIssueCount(AppContext2.getContext(), handledCount);
                            AdConfigFactory.recordScanTime(System.currentTimeMillis());
                            updateStatusText();
                        }
                        addProgress(3);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (browsingCount > 0) {
                                    scanItemViews.get(1).showRisk();
                                } else {
                                    scanItemViews.get(1).showSafe();
                                }
                                if (next != null) {
                                    next.run();
                                }
                            }
                        }, 200);
                    }
                });
            }
        }).start();
    }

    private void checkClipboard(final Runnable next) {
        // The clipboard is read on the calling thread; it is a risk when it holds text and the
        // issue is not hidden.
        final boolean isSafe = AdConfigFactory.isClipboardEmpty() || !AdConfigFactory.shouldShowIssue(AdConfigFactory.SECURITY_ISSUE_TYPE_CLIPBOARD);
        if (!isSafe) {
            handledCount++;
            SecurityProvider.setSecurityIssueCount(AppContext2.getContext(), handledCount);
            AdConfigFactory.recordScanTime(System.currentTimeMillis());
            updateStatusText();
        }
        addProgress(3);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isSafe) {
                    scanItemViews.get(2).showSafe();
                } else {
                    scanItemViews.get(2).showRisk();
                }
                if (next != null) {
                    next.run();
                }
            }
        }, 200);
    }

    private void checkAppLock(final Runnable next) {
        // hasAppLockIssue already applies the never-show flags of both app lock issues.
        final boolean isSafe = !AdConfigFactory.hasAppLockIssue();
        if (!isSafe) {
            handledCount++;
            SecurityProvider.setSecurityIssueCount(AppContext2.getContext(), handledCount);
            AdConfigFactory.recordScanTime(System.currentTimeMillis());
            updateStatusText();
        }
        addProgress(3);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isSafe) {
                    scanItemViews.get(3).showSafe();
                } else {
                    scanItemViews.get(3).showRisk();
                }
                if (next != null) {
                    next.run();
                }
            }
        }, 200);
    }

    private void finishScanAndOpenResult() {
        // Runs only when the activity is not finishing and both flags are true. Clearing the flags
        // here means later calls from onStart or the other callback path return at once. It stores
        // the final issue count, resets the fixed count to 0, refreshes the scan time, stops the
        // dots and opens the result screen 300 ms later.
        if (!isFinishing() && scanFinished && animationFinished) {
            scanFinished = false;
            animationFinished = false;
            SecurityProvider.setSecurityIssueCount(AppContext2.getContext(), handledCount);
            SecurityProvider.setFixedIssueCount(AppContext2.getContext(), 0);
            AdConfigFactory.recordScanTime(System.currentTimeMillis());
            EventTracker.logEvent("Security_ScanningAnimation_Finished");

            if (dotsAnimator != null) {
                dotsAnimator.removeAllUpdateListeners();
                dotsAnimator.cancel();
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Both flags were cleared when this launch was scheduled, so any later call
                    // finds them false and does nothing.
                    scanFinished = false;
                    animationFinished = false;

                    Intent intent = new Intent(SecurityScanActivity.this, SecurityResultActivity.class);
                    intent.putExtra("EXTRA_KEY_VIRUS_TYPE", 0);
                    intent.putExtra("EXTRA_KEY_IS_FIRST_SCAN", !SecurityProvider.hasScanned(AppContext2.getContext()));
                    startActivity(intent);
                    finish();
                }
            }, 300);
        }
    }

    private void updateStatusText() {
        // Counts only increase, so the sum equals 1 once, at the first finding; the colour change
        // then runs only if the screen opened at level 0.
        if ((foundCount + handledCount) == 1 && securityLevel == 0) {
            animateBackgroundColor();
            scanProgressView.animateProgressColor();
        }

        StringBuilder sb = new StringBuilder();
        sb.append(foundCount).append(" ");
        // Counts of 0 and 1 use the singular string; only counts above 1 use the plural.
        if (foundCount > 1) {
            sb.append(getString(R.string.a9s));
        } else {
            sb.append(getString(R.string.a9r));
        }
        sb.append(" ").append(handledCount).append(" ");
        if (handledCount > 1) {
            sb.append(getString(R.string.a9m));
        } else {
            sb.append(getString(R.string.a9l));
        }
        statusText.setText(sb.toString());
    }

    /**
     * On Android O and later this creates a high-importance channel whose id is the package name;
     * the three notifications below are cancelled on every version.
     */
    private void setupNotificationChannel() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        final String channelName = AppContext2.getContext().getString(R.string.app_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(AppContext2.getContext().getPackageName(), channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            manager.createNotificationChannel(notificationChannel);
        }
        manager.cancel(803012);
        manager.cancel(803014);
        manager.cancel(803013);
    }

    private void startDotsAnimation() {
        // Animates 1 to 5 over 2 s and repeats from the start: 1 shows nothing, 2 shows ".", 3
        // shows "..", and 4 and above show "...".
        dotsAnimator = ValueAnimator.ofInt(1, 5);
        dotsAnimator.setDuration(2000);
        dotsAnimator.setRepeatCount(ValueAnimator.INFINITE);
        dotsAnimator.setRepeatMode(ValueAnimator.RESTART);
        dotsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                if (value < 2) {
                    dotsText.setText("");
                } else if (value == 2) {
                    dotsText.setText(".");
                } else if (value == 3) {
                    dotsText.setText("..");
                } else {
                    dotsText.setText("...");
                }
            }
        });
        dotsAnimator.start();
    }
}

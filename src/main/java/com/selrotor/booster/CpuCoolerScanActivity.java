/*
 * Scans running apps while an animation plays, then opens the scan result screen, or a "nothing
 * found" promotion if the scan produced no apps. After 500 ms, onCreate's runnable starts the
 * circle animation, starts the scan and registers a callback. Both success and failure schedule
 * the background colour and circle animation 100 ms later. When the circle reports that it has
 * finished, navigation follows 200 ms after that. These events can arrive while the activity is
 * stopped, so pendingAnimate and pendingNavigate record them and onStart replays them.
 */
package com.selrotor.booster;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.bridazo.test.module.cpucooler.view.EasyCpuCircle;

import java.util.ArrayList;
import java.util.List;

public class CpuCoolerScanActivity extends BoosterBaseActivity {
    private EasyCpuCircle cpuCircle;
    /**
     * Filled only in onSucceeded. If it is empty at navigation time, for example after a failed
     * scan, the no-result promotion opens instead of the result screen.
     */
    private List<String> packageNames = new ArrayList<>();
    /**
     * One Handler carries every delayed step, so the single removeCallbacksAndMessages(null) call
     * in onDestroy drops all of them.
     */
    private Handler handler = new Handler();
    private AppMemoryManager.MemoryCallback cleanListener;

    private View backgroundView;

    private boolean isResumed;
    /**
     * Set when the circle finishes and never cleared, so every onStart after that schedules
     * navigation again.
     */
    private boolean pendingNavigate;
    /**
     * Cleared as soon as onStart replays it, so the deferred animation runs only once.
     */
    private boolean pendingAnimate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bd);
        getWindow().setBackgroundDrawable(null);

        // This sets up the views. It must run before the delayed runnable, which
        // uses cpuCircle.
        initViews();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cpuCircle.setIsJumpLineVisible(true);
                cpuCircle.startAnimation();
                registerCleanListener();
            }
        }, 500);

        PromoteUtil.preLoadAd("CpuCooler");
    }

    @Override
    protected void onStart() {
        super.onStart();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isResumed = true;

        if (pendingAnimate) {
            pendingAnimate = false;
            startBackgroundColorAnimation();
            cpuCircle.animateCircle();
        }
        if (pendingNavigate) {
            navigateAfterDelay();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isResumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering the callback and clearing the handler keeps scan results and queued
        // runnables from reaching views after the activity is destroyed.
        AppMemoryManager.getInstance().unregisterCallback(cleanListener);
        cpuCircle.release();
        handler.removeCallbacksAndMessages(null);
    }

    private void initViews() {

        backgroundView = findViewById(R.id.aun);
        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        toolbar.setTitleTextColor(getResources().getColor(R.color.qm));
        toolbar.setTitle(getString(R.string.m5));
        Drawable drawable = VectorDrawableCompat.create(getResources(), R.drawable.ir, null);
        drawable.setColorFilter(getResources().getColor(R.color.qm), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        cpuCircle = (EasyCpuCircle) findViewById(R.id.vk);
        cpuCircle.setListener(new EasyCpuCircle.Listener() {
            @Override
            public void onFinished() {
                pendingNavigate = true;
                // When the activity is stopped, pendingNavigate alone carries the event, and
                // onStart calls navigateAfterDelay.
                if (isResumed) {
                    navigateAfterDelay();
                }
            }
        });

    }

    private void registerCleanListener() {
        AppMemoryManager.getInstance().startScan(AppUsageQuery.getScanFilter(true));
        cleanListener = new AppMemoryManager.MemoryCallback() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgressUpdated(int progress, int total, HSAppMemory appMemory) {

            }

            @Override
            public void onSucceeded(List<HSAppMemory> appsList, long cleanedMemory) {
                // The list is cleared before it is refilled, so a second success replaces the
                // package names rather than adding to them.
                packageNames.clear();
                for (HSAppMemory hsAppMemory : appsList) {
                    packageNames.add(hsAppMemory.getPackageName());
                }
                // The estimator receives every scanned app here. The anim activity passes only the
                // apps the user selected.
                MemoryUsageEstimator.getInstance().updateMemoryList(appsList);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                            if (isResumed) {
                                startBackgroundColorAnimation();
                                cpuCircle.animateCircle();
                            } else {
                                pendingAnimate = true;
                            }
                    }
                }, 100);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // The failure path still runs the animation, so the circle can finish and
                // navigate. packageNames is left unchanged, so it is usually empty and leads to
                // the no-result screen.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                            if (isResumed) {
                                startBackgroundColorAnimation();
                                cpuCircle.animateCircle();
                            } else {
                                pendingAnimate = true;
                            }
                    }
                }, 100);
            }
        };
        AppMemoryManager.getInstance().registerCallback(cleanListener);
    }

    private void startBackgroundColorAnimation() {

        // Moves through three colours, from the theme colour to R.color.gc and then to R.color.le,
        // at a linear pace. This is the reverse of the anim activity, which goes from R.color.le
        // to the theme colour.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(backgroundView, "BackgroundColor", ThemeUtils.getThemeColor(), getResources().getColor(R.color.gc), getResources().getColor(R.color.le));
        objectAnimator.setDuration(3800);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setEvaluator(new ArgbEvaluator());
        objectAnimator.start();
    }

    private void  navigateAfterDelay() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The choice is made when the runnable runs, 200 ms later, using whatever
                    // packageNames holds at that moment.
                    if ( packageNames.isEmpty()) {
                        showNoResultAndFinish();
                    } else {
                        openScanResult();
                    }
                }
            }, 200);
    }


    private void openScanResult() {
        Intent intent = new Intent(this, CpuScanResultActivity.class);
        intent.putExtra("EXTRA_KEY_FROM_SCAN", true);
        startActivity(intent);
        // The same animation resource is used for both the entering and the exiting screen.
        overridePendingTransition(R.anim.a9, R.anim.a9);
        finish();
    }

    private void showNoResultAndFinish() {
        // Uses the same "CpuCooler" placement as the anim activity, but shows R.string.lz where
        // that activity shows a temperature.
        PromoteUtil.startPromoteActivity(this, "CpuCooler", getString(R.string.m5), getString(R.string.a0o), getString(R.string.lz));
        finish();
    }

    @Override
    protected void applyToolbarColor() {
        if (Build.VERSION.SDK_INT >= 19) {
            StatusBarUtils.setTranslucentStatusBar(this);
            StatusBarUtils.setStatusBarAlpha(this, 44);
            findViewById(R.id.aun).setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}

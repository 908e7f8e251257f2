/*
 * Runs a memory boost that shows several app icons. 600 ms after the views are built, it scans
 * running apps, then cleans whatever was found while the count, freed size, icons and a
 * red-to-default background animate together. The scan callback fills appMemoryList, and
 * performBoost and startResultAnimations both read that list once the circle reports the scan is
 * done. The circle's finish and skip callbacks schedule the close; resumed and boostFinished
 * decide whether a delayed runnable or onResume performs it. View setup runs from
 * applyToolbarColor rather than onCreate.
 */
package com.selrotor.booster;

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
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.bridazo.test.module.memoryboost.normalboost.view.NormalBoostCircle;

import java.util.ArrayList;
import java.util.List;

public class NormalBoostActivity extends BoosterBaseActivity {

    private View rootView;
    private ViewGroup resultContainer, footerContainer;
    private TextView countText, unitText, sizeText;
    private NormalBoostCircle boostCircle;

    private List<HSAppMemory> appMemoryList = new ArrayList<>();
    private ExpressAd pendingTask;

    private Handler handler = new Handler();
    /**
     * Set by onBoostFinished and cleared by onBoostSkipped; only a true value lets onResume close
     * the screen.
     */
    private boolean boostFinished;
    /**
     * True between onResume and onPause. A delayed close that finds it false does nothing.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preloads with the same "MemoryBoost" key that finishWithResult later passes to
        // startPromoteActivity.
        PromoteUtil.preLoadAd("MemoryBoost");

        // No views are looked up here; initViews runs when applyToolbarColor is called.
        setContentView(R.layout.cn);
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logs the scan view with all three banner flags set to the string "false".
        EventLogger.logEvent("scan_viewed", "home_banner", "false", "detail_banner", "false", "scan_banner", "false");
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        resumed = true;
        if (boostFinished) {
            // Builds the same number-then-unit text as finishWithResult, but finishes without the
            // custom transition.
            String sizeString = sizeText.getText().toString() + unitText.getText().toString();
            PromoteUtil.startPromoteActivity(this, "MemoryBoost", getString(R.string.x4), AppContext2.getContext().getString(R.string.a0o), sizeString + getString(R.string.x3));
            finish();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Cleared on pause, so a delayed close that fires while the screen is covered is skipped
        // and left to onResume.
        resumed = false;
    }

    @Override
    protected void applyToolbarColor() {
        // Each call re-runs initViews, which resets the background, re-registers the circle
        // listener and posts another scan after 600 ms. It runs first because rootView is used for
        // padding below.
        initViews();

        if (Build.VERSION.SDK_INT >= 19) {
            StatusBarUtils.setTranslucentStatusBar(this);
            StatusBarUtils.setStatusBarAlpha(this, 44);

            int statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
            // Padding is applied only where the bar is translucent, so the content clears it.
            rootView.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.ba);
        // 先赋一个初始颜色值，然后通过动画变色
        rootView.setBackgroundColor(0xFFE23834);

        Toolbar toolbar = (Toolbar) findViewById(R.id.bb);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.qm));
        toolbar.setTitle(getString(R.string.x4));
        VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(getResources(), R.drawable.it, null);
        vectorDrawable.setColorFilter(getResources().getColor(R.color.qm), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(vectorDrawable);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sizeText = (TextView) findViewById(R.id.be);
        unitText = (TextView) findViewById(R.id.bf);
        resultContainer = (ViewGroup) findViewById(R.id.bh);
        footerContainer = (ViewGroup) findViewById(R.id.bg);

        countText = (TextView) findViewById(R.id.bc);
        // Starts at "0/0" with the zero-quantity plural until the count animator runs.
        countText.setText("0/0 " + getResources().getQuantityString(R.plurals.d, 0));

        boostCircle = (NormalBoostCircle) findViewById(R.id.az);
        // onScanFinished starts the clean and the result animations. onBoostFinished and
        // onBoostSkipped each fade the circle at 1500 ms and try to close at 2000 ms.
        boostCircle.setListener(new NormalBoostCircle.CircleListener() {
            @Override
            public void onScanFinished() {
                // Both areas become visible at alpha 0 so the container animator fades them in.
                resultContainer.setVisibility(View.VISIBLE);
                resultContainer.setAlpha(0f);
                footerContainer.setVisibility(View.VISIBLE);
                footerContainer.setAlpha(0f);
                // The clean starts before the animations, using the list filled by the scan
                // callback.
                performBoost();
                startResultAnimations();
            }

            @Override
            public void onBoostFinished() {
                boostFinished = true;

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The result area fades only on a finished boost; a skip fades just the
                        // circle.
                        resultContainer.animate().alpha(0).setDuration(500).start();
                        boostCircle.animate().alpha(0).setDuration(500).start();
                    }
                }, 1500);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (resumed) {
                            finishWithResult();
                        }
                    }
                }, 2000);
            }

            @Override
            public void onBoostSkipped() {
                // Left false, so after a skip only the 2000 ms runnable closes the screen. If it
                // finds the activity paused, onResume will not close it.
                boostFinished = false;

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boostCircle.animate().alpha(0).setDuration(500).start();
                    }
                }, 1500);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (resumed) {
                            finishWithResult();
                        }
                    }
                }, 2000);
            }
        });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The circle animation starts first, then the scan, 600 ms after the views are set
                // up.
                boostCircle.startScanAnimation();
                startScan();
            }
        }, 600);
    }

    private void startScan() {
        // Stores the memory in use before cleaning, total minus available, for the API 26 fallback
        // in startResultAnimations.
        MemoryBoostProvider.setMemorySizeBeforeClean(MemoryUtils.readTotalMemory() - MemoryUtils.getAvailableMemory());
        AppMemoryManager.getInstance().setScanFilter(AppUsageQuery.getScanFilter(false));
        AppMemoryManager.getInstance().startScan(new AppMemoryManager.MemoryCallback() {
            @Override
            public void onSucceeded(List<HSAppMemory> runningProcessApps, long needCleanMemory) {
                // Unlike EasyBoostActivity, the list stays in scan order, so icons appear in that
                // order.
                if (!runningProcessApps.isEmpty()) {
                    boostCircle.stopScanAnimation(true);
                    appMemoryList.clear();
                    appMemoryList.addAll(runningProcessApps);
                } else {
                    boostCircle.stopScanAnimation(false);
                    appMemoryList.clear();
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // A failed scan is handled the same way as an empty one.
                boostCircle.stopScanAnimation(false);
                appMemoryList.clear();
            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onProgressUpdated(int progress, int max, HSAppMemory item) {

            }
        });
    }

    private void performBoost() {
        AppMemoryManager.getInstance().startClean(appMemoryList, new AppMemoryManager.MemoryCallback() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgressUpdated(int progress, int max, HSAppMemory item) {

            }

            @Override
            public void onSucceeded(List<HSAppMemory> appMemoryList, long savedSize) {
                // On success: bump the clean count, mark the session as cleaned, stamp the clean
                // time and store the saved size.
                MemoryBoostProvider.setMemoryRealCleanCount(MemoryBoostProvider.getMemoryRealCleanCount() + 1);
                MemoryBoostProvider.setMemoryCleanValidInCurrentSession(true);
                MemoryBoostProvider.setMemoryRealCleanInCurrentSession(true);
                MemoryBoostProvider.setMemoryRealCleanTime();
                MemoryBoostProvider.setLastCleanedSize(savedSize);
                // broadcast the boost finished message
                Intent intent = new Intent("notification_toggle.ACTION_BOOST_DONE");
                // Limiting the intent to this app's package keeps the broadcast inside the app.
                intent.setPackage(AppContext2.getContext().getPackageName());
                NormalBoostActivity.this.sendBroadcast(intent);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // Code 3 marks the session as cleaned but changes neither the count nor the last
                // size.
                if (errorCode == 3) {
                    MemoryBoostProvider.setMemoryCleanValidInCurrentSession(true);
                    MemoryBoostProvider.setMemoryRealCleanInCurrentSession(true);
                    MemoryBoostProvider.setMemoryRealCleanTime();
                }
            }
        });
    }

    private void startResultAnimations() {
        final int itemCount = appMemoryList.size();

        // At most eight icons are cycled; 12 apps show only the first 8.
        int maxIcons = Math.min(itemCount, 8);

        // More than five apps gets the longer 3000 ms run, and five or fewer gets 1800 ms. Most
        // timings below derive from this value.
        final long duration = itemCount > 5 ? 3000 : 1800;

        // Column count for the circle: 5 when there are more than five apps, otherwise 3.
        final int columnCount = itemCount > 5 ? 5 : 3;

        final ValueAnimator containerValueAnimator = ValueAnimator.ofFloat(0, 1);
        containerValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // Shrinks from 1.2× to 1.0× while fading in, and the footer fades in alongside it.
                resultContainer.setScaleX(1.2f - 0.2f * fraction);
                resultContainer.setScaleY(1.2f - 0.2f * fraction);
                resultContainer.setAlpha(fraction);
                footerContainer.setAlpha(fraction);
            }
        });
        containerValueAnimator.setDuration(500);
        containerValueAnimator.start();

        // The circle runs 500 ms longer than duration, so it ends when the set's animators end
        // after their 500 ms start delay.
        boostCircle.startBoostAnimation(500 + duration, columnCount);

        // Starts from the same color set in initViews and passes through a middle stop before the
        // default color.
        ValueAnimator colorValueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), 0xFFE23834, 0xFFFFBE00, MemoryColorHelper.defaultColor);
        colorValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rootView.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        // Lasts duration, so the color reaches the default as the size counter ends.
        colorValueAnimator.setDuration(duration);

        final ImageView iconView = (ImageView) findViewById(R.id.b9);
        // Alpha rises from 0 to 1 and falls back to 0 in each cycle; the scale follows as 1 +
        // value / 2, peaking at 1.5×.
        final ValueAnimator iconValueAnimator = ValueAnimator.ofFloat(0, 1, 0);
        iconValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                float width = iconView.getHeight();
                float height = resultContainer.getHeight() / 2;
                // Starts one icon height below its place and rises by half the result area's
                // height. An icon 100 high in an area 400 high moves from 100 to −100.
                iconView.setTranslationY(width - fraction * height);

                float animatedValue = (float) animation.getAnimatedValue();
                iconView.setAlpha(animatedValue);
                iconView.setScaleX(1 + (animatedValue / 2));
                iconView.setScaleY(1 + (animatedValue / 2));
            }
        });
        iconValueAnimator.addListener(new AnimatorListenerAdapter() {
            // Index into appMemoryList; it starts at 0 and is advanced after each cycle.
            private int index;

            @Override
            public void onAnimationStart(Animator animation) {
                String pkg;
                // Any exception, such as an index past a list that has since changed, is swallowed
                // and leaves the icon unchanged for this cycle.
                try {
                    pkg = appMemoryList.get(index).getPackageName();
                    AppIconLoader.createRequest(NormalBoostActivity.this)
                            .load(pkg)
                            .into(iconView);
                } catch (Exception e) {
                    return;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                index++;
                // Replays until maxIcons cycles have run. The 5 ms delay set here stays in effect
                // for every later replay.
                if (index < maxIcons) {
                    iconValueAnimator.setStartDelay(5);
                    iconValueAnimator.start();
                }
            }
        });
        // Splits duration across the icons after the 5 ms gaps. For 8 icons at 3000 ms: (3000 −
        // 40) / 8 = 370 ms each, and 8 × 370 + 7 × 5 = 2995 ms, close to duration.
        iconValueAnimator.setDuration((duration - (maxIcons * 5)) / maxIcons);

        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, appMemoryList.size());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int size = (int) animation.getAnimatedValue();
                // Shows the current and total counts, with the plural chosen by the current count.
                countText.setText(size + "/" + itemCount + " " + getResources().getQuantityString(R.plurals.d, size));
            }
        });
        valueAnimator.setDuration(duration - 500);
        // Its own 500 ms delay plus duration − 500 makes it end together with the color and size
        // animators.
        valueAnimator.setStartDelay(500);

        // Sum of the scanned sizes, used as the size counter's target.
        long memorySave = 0;
        for (HSAppMemory item : appMemoryList) {
            memorySave += item.getSize();
        }

        if(Build.VERSION.SDK_INT >= 26){
            // nothing freed: show a random 10%~19% of the memory in use before cleaning
            if(memorySave == 0){
                int minPercent = 10;
                int maxPercent = 19;
                // Yields 10 to 19: Math.random() × 10 cast to int gives 0 to 9, and adding 10
                // gives 10 to 19.
                int randPercent = (int)(Math.random()* (maxPercent -minPercent +1)) + minPercent;

                long beforeClean = MemoryBoostProvider.getMemorySizeBeforeClean();
                // Multiplies before dividing so integer division keeps the percent: 1000 × 13 /
                // 100 = 130.
                memorySave = beforeClean*randPercent /100;
            }
        }

        // Counts from 0 to the freed amount over duration, using the custom interpolator.
        ValueAnimator sizeValueAnimator = ValueAnimator.ofFloat(0, memorySave);
        sizeValueAnimator.setInterpolator(new EaseInterpolator2());
        sizeValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float memory = (float) animation.getAnimatedValue();
                FileSizeFormatter fileSizeFormatter2 = new FileSizeFormatter((long) memory);
                // Number and unit go to separate labels; finishWithResult and onResume join them
                // with no space.
                sizeText.setText(fileSizeFormatter2.number);
                unitText.setText(fileSizeFormatter2.unit);
            }
        });
        sizeValueAnimator.setDuration(duration);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(colorValueAnimator, valueAnimator, iconValueAnimator, sizeValueAnimator);
        // All four animators wait 500 ms, while the container and circle animations started above
        // are already running.
        animatorSet.setStartDelay(500);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After the set ends, the footer fades out over a fifth of duration: 600 ms for
                // the 3000 ms run.
                footerContainer.animate().alpha(0).setDuration(duration / 5).start();
            }
        });
        animatorSet.start();
    }

    private void finishWithResult() {
        String sizeString = sizeText.getText().toString() + unitText.getText().toString();
        PromoteUtil.startPromoteActivity(this, "MemoryBoost", getString(R.string.x4), AppContext2.getContext().getString(R.string.a0o), sizeString + getString(R.string.x3));
        finish();
        // The same animation is used for enter and exit.
        overridePendingTransition(R.anim.a9, R.anim.a9);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pendingTask != null) {
            pendingTask.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back, and super still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

}

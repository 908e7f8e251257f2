/*
 * Runs a one-screen memory boost. 600 ms after the views are built, it records memory in use,
 * scans running apps and starts the circle animation; it then cleans the found apps while
 * counters, app icons and the background color animate the result. The scan callback fills
 * appMemoryList, sorted largest first, and that shared list feeds both performBoost and
 * startResultAnimations. The circle view's listener moves the flow between these steps.
 * boostFinished and resumed decide whether a delayed runnable or onResume performs the automatic
 * close, and both go through finishWithResult, which hands the shown size to a promotion screen.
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
import com.bridazo.test.module.memoryboost.normalboost.view.EasyBoostCircle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EasyBoostActivity extends BoosterBaseActivity {

    /**
     * Apps found by the latest scan. Its contents are replaced on a non-empty result and emptied
     * on an empty or failed scan; both the clean and the result animations read it later.
     */
    private List<HSAppMemory> appMemoryList = new ArrayList<>();
    private View rootView;
    private ViewGroup resultContainer;
    private TextView countText, unitText, sizeText;
    private EasyBoostCircle boostCircle;

    /**
     * Created on the main thread with the activity, so every delayed step below runs on the UI
     * thread; onDestroy drops its pending work.
     */
    private Handler handler = new Handler();
    /**
     * Set when the circle reports a cancel or reset, so onResume can still close the screen if the
     * delayed close found the activity stopped.
     */
    private boolean boostFinished;
    /**
     * Guards the delayed closes so finishWithResult is not started while the activity is stopped.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp);
        // The root view paints its own animated color, so the window background is not needed.
        getWindow().setBackgroundDrawable(null);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen stays on only while in the foreground; onPause clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        resumed = true;

        // Covers a delayed close that fired while the screen was stopped and therefore did
        // nothing.
        if (boostFinished) {
            finishWithResult();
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
        // Cleared in onStop rather than onPause, so a delayed close still runs while the screen is
        // only partly covered.
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        // Stops the circle at once, with no fade, on a closing screen.
        if (boostCircle != null) {
            boostCircle.stopWithoutFade();
        }

        super.onDestroy();
        // A null token matches every pending runnable, so no delayed scan, fade or close runs
        // after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void applyToolbarColor() {
        // The translucent status bar needs API 19. This is also called on every frame of the scan
        // color animation, so the bar is re-applied as the background changes.
        if (Build.VERSION.SDK_INT >= 19) {
            StatusBarUtils.setTranslucentStatusBar(this);
            StatusBarUtils.setStatusBarAlpha(this, 44);
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.b_);
        // 先赋一个初始颜色值，然后通过动画变色
        rootView.setBackgroundColor(ThemeUtils.getThemeColor());

        Toolbar toolbar = (Toolbar) findViewById(R.id.b8);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.qm));
        toolbar.setTitle(getString(R.string.x4));
        VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(getResources(), R.drawable.it, null);
        vectorDrawable.setColorFilter(getResources().getColor(R.color.qm), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(vectorDrawable);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Pads the root by the status bar height so the toolbar sits below the translucent bar set
        // in applyToolbarColor.
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
        rootView.setPadding(0, statusBarHeight, 0, 0);

        sizeText = (TextView) findViewById(R.id.b7);
        resultContainer = (ViewGroup) findViewById(R.id.b3);
        unitText = (TextView) findViewById(R.id.b4);
        // Starts the unit label at the zero-quantity plural until the count animator updates it.
        unitText.setText(getResources().getQuantityString(R.plurals.u, 0));

        countText = (TextView) findViewById(R.id.b6);

        boostCircle = (EasyBoostCircle) findViewById(R.id.b2);
        // onFadeFinished starts the clean and the result animations, and onBoostFinished swaps the
        // count text for the result area. Cancel and reset mark the run finished and schedule the
        // close.
        boostCircle.setListener(new EasyBoostCircle.CircleListener() {
            @Override
            public void onBoostFinished() {
                // Made visible but fully transparent, so startResultAnimations can fade it in from
                // 0.
                resultContainer.setVisibility(View.VISIBLE);
                resultContainer.setAlpha(0f);
                fadeOutCountText();
            }

            @Override
            public void onBoostCanceled() {
                // Set before the delays so onResume can close the screen if the 2000 ms close
                // finds the activity stopped.
                boostFinished = true;

                // The circle fades for 500 ms starting at 1500 ms, so it is gone by the time the
                // 2000 ms close runs.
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

            @Override
            public void onFadeFinished() {
                performBoost();
                startResultAnimations();
            }

            @Override
            public void onBoostReset() {
                // A reset closes sooner than a cancel: after 500 ms and with no circle fade.
                boostFinished = true;

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (resumed) {
                            finishWithResult();
                        }
                    }
                }, 500);
            }
        });

        // After 600 ms, the scan and a 2500 ms circle animation start together.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startScan();
                boostCircle.startBoostAnimation(2500);
            }
        }, 600);
    }

    private void fadeOutCountText() {
        // Fades the count text from fully opaque to invisible over one second.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                countText.setAlpha(1 - fraction);
            }
        });
        valueAnimator.setDuration(1000);
        valueAnimator.start();
    }

    private void startResultAnimations() {
        // Captured once, so the icon cycle and the count label keep this size even if the list
        // changes later.
        final int itemCount = appMemoryList.size();

        ValueAnimator containerValueAnimator = ValueAnimator.ofFloat(0, 1);
        containerValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                resultContainer.setAlpha(fraction);
            }
        });
        // The container fades in over 500 ms, the same as the animator set's start delay, so the
        // result area is shown before the counters move.
        containerValueAnimator.setDuration(500);
        containerValueAnimator.start();

        // With the set's 500 ms delay, the color and size animators end 4000 ms from now, so the
        // circle's 4100 ms progress finishes just after them.
        long duration = 4100;

        boostCircle.startProgress(duration);

        // Summed before the API 26 substitution below. The color animation therefore starts from
        // the same value the scan callback's color animation ended on.
        long memorySave = 0;
        for (HSAppMemory item : appMemoryList) {
            memorySave += item.getSize();
        }

        ValueAnimator colorValueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), MemoryColorHelper.getColorForPercent(memorySave), MemoryColorHelper.defaultColor);
        colorValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rootView.setBackgroundColor((Integer) animation.getAnimatedValue());
            }

        });
        colorValueAnimator.setDuration(3500);

        final ImageView iconView = (ImageView) findViewById(R.id.b0);
        iconView.setAdjustViewBounds(true);
        // Caps the icon at 42% of the circle's measured size. A circle that is not yet laid out
        // would give a cap of 0.
        iconView.setMaxWidth((int) (boostCircle.getWidth() * 0.42));
        iconView.setMaxHeight((int) (boostCircle.getHeight() * 0.42));
        // Four key values split the 600 ms run into thirds, roughly 200 ms each: fade in, hold,
        // fade out.
        final ValueAnimator iconValueAnimator = ValueAnimator.ofFloat(0, 1, 1, 0);
        iconValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                iconView.setAlpha(fraction);
            }
        });
        iconValueAnimator.addListener(new AnimatorListenerAdapter() {
            // Position in the list, which is sorted largest first, so icons appear biggest app
            // first.
            private int index = 0;

            @Override
            public void onAnimationStart(Animator animation) {
                String pkg;
                // On an empty list get(0) throws. That exception, like any load failure, is
                // swallowed and leaves the icon unchanged for this cycle.
                try {
                    pkg = appMemoryList.get(index).getPackageName();
                    AppIconLoader.createRequest(EasyBoostActivity.this)
                            .load(pkg)
                            .into(iconView);
                } catch (Exception e) {
                    return;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                index++;
                // Replays for at most four apps: 10 apps show indices 0 to 3, and 2 apps show 0
                // and 1. The 200 ms delay set here stays in effect for every later replay.
                if (index < (itemCount <= 4 ? itemCount : 4)) {
                    iconValueAnimator.setStartDelay(200);
                    iconValueAnimator.start();
                }
            }
        });
        iconValueAnimator.setDuration(600);

        // Counts from 0 up to the number of apps. The plural takes the current count as quantity
        // and both counts as format arguments.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, appMemoryList.size());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int size = (int) animation.getAnimatedValue();
                unitText.setText(getResources().getQuantityString(R.plurals.u, size, size, itemCount));
            }
        });
        valueAnimator.setDuration(2500);
        valueAnimator.setStartDelay(500);

        if(Build.VERSION.SDK_INT >= 26){
            // nothing freed: show a random 10%~19% of the memory in use before cleaning
            if(memorySave == 0){
                int minPercent = 10;
                int maxPercent = 19;
                // Math.random() times 10 lies between 0 and just under 10, the cast gives 0 to 9,
                // and adding 10 gives 10 to 19.
                int randPercent = (int)(Math.random()* (maxPercent -minPercent +1)) + minPercent;

                long beforeClean = MemoryBoostProvider.getMemorySizeBeforeClean();
                // Multiplies before dividing so integer division keeps the percent. For example,
                // 1000 in use and 13 percent gives 1000 × 13 / 100 = 130.
                memorySave = beforeClean*randPercent /100;

            }
        }
        // Animates from 0 to the freed amount. Each frame's float is cast back to long for
        // formatting.
        ValueAnimator sizeValueAnimator = ValueAnimator.ofFloat(0, memorySave);
        sizeValueAnimator.setInterpolator(new EaseInterpolator2());
        sizeValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float memory = (float) animation.getAnimatedValue();
                // Number and unit share one label with a space between them, and finishWithResult
                // later reads that label as the shown size.
                FileSizeFormatter fileSizeFormatter2 = new FileSizeFormatter((long) memory);
                sizeText.setText(fileSizeFormatter2.number + " " + fileSizeFormatter2.unit);
            }
        });
        sizeValueAnimator.setDuration(3000);
        // This delay adds to the set's own 500 ms delay, so the size counts from 1000 ms to 4000
        // ms after the set starts.
        sizeValueAnimator.setStartDelay(500);

        // Plays color, icon, size and count together after a shared 500 ms delay; each child's own
        // delay is added on top of it.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(colorValueAnimator, iconValueAnimator, sizeValueAnimator, valueAnimator);
        animatorSet.setStartDelay(500);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once every animator in the set has ended, the circle hides and the result area
                // fades out over 500 ms.
                boostCircle.hideView();
                resultContainer.animate().alpha(0).setDuration(500).start();
            }
        });
        animatorSet.start();
    }

    private void finishWithResult() {
        // Reads the size label as it stands, so a close before the counter finishes passes a
        // partial value.
        String sizeString = sizeText.getText().toString();
        // Passes the "MemoryBoost" key and the title, plus the size text with a string resource
        // appended to it.
        PromoteUtil.startPromoteActivity(this, "MemoryBoost", getString(R.string.x4), AppContext2.getContext().getString(R.string.a0o), sizeString + getString(R.string.x3));
        finish();
        // The same animation is used for enter and exit.
        overridePendingTransition(R.anim.a9, R.anim.a9);
    }

    private void startScan() {
        // Stores the memory in use before cleaning, total minus available. The API 26 fallback in
        // startResultAnimations takes its percentage of this value.
        MemoryBoostProvider.setMemorySizeBeforeClean(MemoryUtils.readTotalMemory() - MemoryUtils.getAvailableMemory());
        AppMemoryManager.getInstance().setScanFilter(AppUsageQuery.getScanFilter(false));
        AppMemoryManager.getInstance().startScan(new AppMemoryManager.MemoryCallback() {
            @Override
            public void onSucceeded(List<HSAppMemory> runningProcessApps, long needCleanMemory) {
                // A non-empty result fades the circle with true, recolors the screen and keeps the
                // list. An empty result fades with false and clears the list.
                if (!runningProcessApps.isEmpty()) {
                    boostCircle.stopWithFade(true);

                    long size = 0;
                    for (HSAppMemory appMemory : runningProcessApps) {
                        size += appMemory.getSize();
                    }

                    // Moves from the theme color to a color chosen from the total size over 2000
                    // ms, re-applying the status bar on each frame.
                    ValueAnimator colorValueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), ThemeUtils.getThemeColor(), MemoryColorHelper.getColorForPercent(size));
                    colorValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            rootView.setBackgroundColor((Integer) animation.getAnimatedValue());
                            applyToolbarColor();
                        }

                    });
                    colorValueAnimator.setDuration(2000);
                    colorValueAnimator.start();

                    // Copies into the activity's own list, so sorting does not reorder the list
                    // the manager passed in.
                    appMemoryList.clear();
                    appMemoryList.addAll(runningProcessApps);

                    Comparator<HSAppMemory> comparator = new Comparator<HSAppMemory>() {

                        @Override
                        public int compare(HSAppMemory o1, HSAppMemory o2) {
                            return compareBySize(o1, o2);
                        }

                        public int compareBySize(HSAppMemory o1, HSAppMemory o2) {
                            // Returns 1 when o1 is smaller, which puts larger sizes first: sizes
                            // 10 and 30 sort as 30, 10. Equal sizes keep their order, because
                            // Collections.sort is stable.
                            return o1.getSize() < o2.getSize() ? 1 : (o1.getSize() > o2.getSize() ? -1 : 0);
                        }
                    };
                    // largest apps first
                    Collections.sort(appMemoryList, comparator);
                } else {
                    boostCircle.stopWithFade(false);
                    appMemoryList.clear();
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // A failed scan is handled the same way as an empty one.
                boostCircle.stopWithFade(false);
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
        // Cleans the apps in appMemoryList at call time. The callbacks only update stored stats
        // and send a broadcast; they do not touch the screen.
        AppMemoryManager.getInstance().startClean(appMemoryList, new AppMemoryManager.MemoryCallback() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgressUpdated(int progress, int max, HSAppMemory item) {

            }

            @Override
            public void onSucceeded(List<HSAppMemory> appMemoryList, long savedSize) {
                // On success: bump the clean count, mark the session as validly and really
                // cleaned, stamp the clean time, and store the size the manager reports.
                MemoryBoostProvider.setMemoryRealCleanCount(MemoryBoostProvider.getMemoryRealCleanCount() + 1);
                MemoryBoostProvider.setMemoryCleanValidInCurrentSession(true);
                MemoryBoostProvider.setMemoryRealCleanInCurrentSession(true);
                MemoryBoostProvider.setMemoryRealCleanTime();
                MemoryBoostProvider.setLastCleanedSize(savedSize);
                // broadcast the boost finished message
                Intent intent = new Intent("notification_toggle.ACTION_BOOST_DONE");
                // Limiting the intent to this app's package keeps the broadcast inside the app.
                intent.setPackage(AppContext2.getContext().getPackageName());
                EasyBoostActivity.this.sendBroadcast(intent);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // Error code 3 still marks the session as cleaned and stamps the time, but leaves
                // the count and the last size unchanged.
                if (errorCode == 3) {
                    MemoryBoostProvider.setMemoryCleanValidInCurrentSession(true);
                    MemoryBoostProvider.setMemoryRealCleanInCurrentSession(true);
                    MemoryBoostProvider.setMemoryRealCleanTime();
                }
            }
        });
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

/*
 * Plays a cooling animation while stopping the apps whose package names arrive in the intent, then
 * opens a promotion screen showing a temperature figure and finishes. onCreate builds the views
 * and starts the clean right away. After 400 ms it starts the circle, the fan rotation and fade,
 * and the background colour change, which all run for 3800 ms. When the fan AnimatorSet ends it
 * shows the result only while the activity is started. If the set ended while the activity was
 * stopped, onStart shows the result instead. isResumed is the flag that onStart, onStop and the
 * end listener share.
 */
package com.selrotor.booster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.bridazo.test.module.cpucooler.view.EasyCpuCircle;

import java.util.ArrayList;
import java.util.List;

public class CpuCoolerAnimActivity extends BoosterBaseActivity {
    private AppCompatImageView fanIcon;
    private EasyCpuCircle cpuCircle;
    private View backgroundView;

    /**
     * Stays null until the delayed runnable runs. onStart relies on this: null means the animation
     * has not started yet, while a set that exists but is not running means it has already ended.
     */
    private AnimatorSet animatorSet;

    /**
     * Despite its name, this is true from onStart to onStop, not from onResume to onPause.
     */
    private boolean isResumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b_);
        getWindow().setBackgroundDrawable(null);

        initViews();
        cleanSelectedApps();

        // The Handler is created on the main thread, so the runnable runs there 400 ms after
        // onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cpuCircle.setIsJumpLineVisible(false);
                cpuCircle.startAnimation();

                startRotationAnimation();
                startBackgroundColorAnimation();
            }
        }, 400);

        // The ad is requested now, during the animation, under the same "CpuCooler" key that
        // showResultAndFinish later passes to startPromoteActivity.
        PromoteUtil.preLoadAd("CpuCooler");
    }

    @Override
    protected void onStart() {
        super.onStart();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isResumed = true;

        // The animation ended while the activity was stopped
        if (animatorSet != null && !animatorSet.isRunning()) {
            showResultAndFinish();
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

        cpuCircle.release();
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

    @Override
    protected void applyToolbarColor() {
        // On API 19 and above the status bar becomes translucent, and the root view is padded by
        // the status bar height so the toolbar sits below it.
        if (Build.VERSION.SDK_INT >= 19) {
            StatusBarUtils.setTranslucentStatusBar(this);
            StatusBarUtils.setStatusBarAlpha(this, 44);
            findViewById(R.id.aun).setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        }
    }

    private void cleanSelectedApps() {
        // The extra must be present, because the loop dereferences it directly. Each package name
        // is wrapped as an HSAppMemory so it can be cleaned.
        List<String> ruleList = getIntent().getStringArrayListExtra("EXTRA_KEY_SELECTED_APP_LIST");
        List<HSAppMemory> appList = new ArrayList<>();
        for (String s : ruleList) {
            appList.add(new HSAppMemory(s));
        }
        // The figure shown at the end is estimated from the apps stopped, not all those scanned.
        MemoryUsageEstimator.getInstance().updateMemoryList(appList);
        // Only onSucceeded acts. It writes the same three cooler prefs that showResultAndFinish
        // writes, so a clean that finishes on its own still records the cool.
        AppMemoryManager.getInstance().startClean(appList, new AppMemoryManager.MemoryCallback() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgressUpdated(int progress, int total, HSAppMemory appMemory) {

            }

            @Override
            public void onSucceeded(List<HSAppMemory> appsList, long cleanedMemory) {
                CpuCoolerPrefs.setCooled(true);
                CpuCoolerPrefs.setCpuScanned(true);
                CpuCoolerPrefs.setLastCoolTime(System.currentTimeMillis());
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {

            }
        });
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
        cpuCircle = (EasyCpuCircle) findViewById(R.id.vi);

        fanIcon = (AppCompatImageView) findViewById(R.id.vg);
    }

    private void startRotationAnimation() {
        // Rotates from 30 to 390 degrees, which is one full turn, while the alpha animator fades
        // the fan in from 0.1 to 1.
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(fanIcon, "rotation", 30F, 390f);
        rotateAnimator.setInterpolator(PathInterpolatorCompat.create(0.56f, 0.6f, 0.33f, 0.95f));
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(fanIcon, "alpha", 0.1F, 1F);
        alphaAnimator.setInterpolator(new LinearInterpolator());

        animatorSet = new AnimatorSet();
        // The 3800 ms duration on the set applies to both children. It matches the background
        // colour animator, so the two end together.
        animatorSet.setDuration(3800);
        animatorSet.play(alphaAnimator).with(rotateAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When the activity is stopped, nothing happens here, and onStart later sees the
                // finished set and calls showResultAndFinish.
                if (isResumed) {
                    showResultAndFinish();
                }
            }
        });
        animatorSet.start();

        cpuCircle.animateCircle();
    }

    /**
     * The prefs are written, the promotion is started, and only then is CpuCoolerPrefs.reset()
     * called, just before finish.
     */
    private void showResultAndFinish() {
        CpuCoolerPrefs.setCooled(true);
        CpuCoolerPrefs.setCpuScanned(true);
        CpuCoolerPrefs.setLastCoolTime(System.currentTimeMillis());

        boolean isCelsius = AppSettingsPrefs.isCelsiusTemperatureUnit(this);
        int temperatureMeasured = MemoryUsageEstimator.getInstance().getTemperature(true);
        // For Fahrenheit the value is only multiplied by 1.8, with no 32 offset, which is the
        // conversion for a change in temperature. For example, 7 becomes 12.6, which rounds to 13.
        Integer reduceTemperature = Math.round(isCelsius ? temperatureMeasured : temperatureMeasured * 1.8f);
        // Builds the text as the number, a space, the unit string and another string, for example
        // "13 <unit> <suffix>".
        String temperature = reduceTemperature.toString() + " " +
                getString(isCelsius ? R.string.agc : R.string.agd) +
                " " + getString(R.string.ly);
        PromoteUtil.startPromoteActivity(this, "CpuCooler", getString(R.string.m5), getString(R.string.a0o), temperature);
        CpuCoolerPrefs.reset();
        finish();
    }

    private void startBackgroundColorAnimation() {
        // Animates from R.color.le to the theme colour. ArgbEvaluator blends each colour channel
        // on its own; plain int interpolation of the packed colour value would pass through
        // unrelated colours.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(backgroundView, "BackgroundColor", getResources().getColor(R.color.le), ThemeUtils.getThemeColor());
        objectAnimator.setDuration(3800);
        objectAnimator.setEvaluator(new ArgbEvaluator());
        objectAnimator.start();
    }

}

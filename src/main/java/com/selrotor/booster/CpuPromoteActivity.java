/*
 * A full-screen prompt that shows the current CPU temperature in the user's chosen unit and offers
 * to start the CPU cooler. Three click targets finish the page without a transition animation: one
 * launches the cooler, one logs an exit and notifies a content URI, and one just closes. The back
 * key needs two presses, because the first only plays an animation. A receiver for
 * ACTION_CLOSE_SYSTEM_DIALOGS finishes the page; it is registered in onStart and unregistered in
 * onStop so that it is only active while the page is visible.
 */
package com.selrotor.booster;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class CpuPromoteActivity extends BoosterBaseActivity {

    private ValueAnimator animator;
    /**
     * Set by the first back press and never reset, so every later back press closes the page.
     */
    private boolean backPressed2;
    private BroadcastReceiver closeReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c6);

        initViews();

        // Created in onCreate so it already exists when onStart registers it.
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                CpuPromoteActivity.this.finish();
            }
        };

    }

    private void initViews() {
        EventLogger.logEvent("Content_Viewed",
                "Placement_Content", "MainBackLauncher_CPUPromote");

        ((ImageView) findViewById(R.id.aal)).setImageResource(R.drawable.g2);
        // The temperature is cut to an int before any conversion. For example, 41.8 becomes 41,
        // and the Fahrenheit branch converts that 41 and truncates the result again.
        int temperatureShow = (int) TemperatureProvider.getInstance().getCpuTemperature();
        String tempUnitString;
        if (AppSettingsPrefs.isCelsiusTemperatureUnit(AppContextHolder.getContext())) {
            int temp = (int) temperatureShow;
            tempUnitString = String.valueOf(temp) + AppContextHolder.getContext().getString(R.string.agc);
        } else {

            int temp = (int) MemoryUsageEstimator.convertTemperature(temperatureShow);
            tempUnitString = String.valueOf(temp) + AppContextHolder.getContext().getString(R.string.agd);
        }
        TextView description = (TextView) findViewById(R.id.b9m);
        // The number and its unit string go into R.string.p7 as its single format argument.
        description.setText(getString(R.string.p7, tempUnitString));

        findViewById(R.id.akj).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                EventLogger.logEvent("Content_Clicked",
                        "Placement_Content", "MainBackLauncher_CPUPromote");

                // Starts the cooler before finishing, and overridePendingTransition(0, 0) after
                // finish suppresses the exit animation.
                FeatureLauncher.startCpuCooler(CpuPromoteActivity.this);
                CpuPromoteActivity.this.finish();
                CpuPromoteActivity.this.overridePendingTransition(0, 0);
            }
        });

        findViewById(R.id.pj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger.logEvent("MainBackLauncher_PromoteContent_Exit_Clicked", "WhichContent", "CPU");
                CpuPromoteActivity.this.finish();
                CpuPromoteActivity.this.overridePendingTransition(0, 0);
                // Only this exit path notifies observers of the URI built for
                // "MainActivity/close".
                getContentResolver().notifyChange(InterstitialAdProxyProvider.buildPathUri("MainActivity/close"), null);
            }
        });

        findViewById(R.id.tj).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CpuPromoteActivity.this.finish();
                CpuPromoteActivity.this.overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The first back press only plays an animation, the second one closes the page.
        if (backPressed2) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.u);
            findViewById(R.id.bbp).startAnimation(animation);
            backPressed2 = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter closeIntentFilter =
                new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered in onStart so that the matching unregister in onStop keeps the calls
        // balanced.
        registerReceiver(closeReceiver, closeIntentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != closeReceiver)
            unregisterReceiver(closeReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != animator)
            animator.removeAllListeners();
    }

    @Override
    protected int getThemeRes() {
        return R.style.lp;
    }
}

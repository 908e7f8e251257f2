/*
 * Full-screen promotion screen for the notification organizer. onCreate inflates the layout and
 * wires three clickable views: open the organizer, exit while notifying a close URI, and plain
 * close. A close button appears after a one-second delay. Between onStart and onStop, a receiver
 * finishes the screen on ACTION_CLOSE_SYSTEM_DIALOGS, such as when the home or recents key is
 * pressed. The first back press plays an animation; only the second one finishes the screen.
 */
package com.selrotor.booster;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class PromoteContentActivity extends BoosterBaseActivity {

    /**
     * Set by the first back press; the next press finishes the activity.
     */
    private boolean backPressedOnce;
    /**
     * Both flags must be true before the close button appears. contentReady is set at the end of
     * initViews, and delayElapsed is set one second later.
     */
    private boolean delayElapsed;
    private boolean contentReady;
    private ValueAnimator animator;
    private BroadcastReceiver closeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c7);
        initViews();
        // Created once here and registered and unregistered in onStart and onStop, so it only
        // listens while the activity is started.
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
    }

    private void initViews() {
        EventTracker.logEvent("Content_Viewed", "Placement_Content", "MainBackLauncher_OrganizerPromote");

        //设置布局
        ((ImageView) findViewById(R.id.aal)).setImageResource(R.drawable.g5);
        ((TextView) findViewById(R.id.b9m)).setText(getString(R.string.uf, "" + JunkDataRepository.getJunkCount()));
        findViewById(R.id.akj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEvent("Content_Clicked", "Placement_Content", "MainBackLauncher_OrganizerPromote");

                // NEW_TASK, SINGLE_TOP and CLEAR_TOP bring an existing organizer activity to the
                // top instead of stacking a new one. This screen then finishes without animation.
                Intent intent = new Intent(PromoteContentActivity.this, NotificationOrganizerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PromoteContentActivity.this.startActivity(intent);
                PromoteContentActivity.this.finish();
                PromoteContentActivity.this.overridePendingTransition(0, 0);
            }
        });
        findViewById(R.id.pj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEvent("MainBackLauncher_PromoteContent_Exit_Clicked", "WhichContent", "notification");
                finish();
                PromoteContentActivity.this.overridePendingTransition(0, 0);
                // Notifies a change on the MainActivity/close path, so observers of that URI learn
                // that the user chose exit.
                PromoteContentActivity.this.getContentResolver().notifyChange(InterstitialAdProxyProvider.buildPathUri("MainActivity/close"), null);
            }
        });

        // Closes the screen like the exit button, but without logging or notifying the close URI.
        findViewById(R.id.tj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                PromoteContentActivity.this.overridePendingTransition(0, 0);
            }
        });

        contentReady = true;

        // This Handler is bound to the main looper because onCreate runs there. After one second,
        // the runnable sets delayElapsed and retries showing the close button.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PromoteContentActivity.this.delayElapsed = true;
                showCloseButton();
            }
        }, 1000);
    }

    private synchronized void showCloseButton() {
        if (delayElapsed && contentReady && delayElapsed && contentReady) {
            findViewById(R.id.um).setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called. The first press animates a view and arms the flag;
        // the second finishes without a transition.
        if (backPressedOnce) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            Animation an = AnimationUtils.loadAnimation(this, R.anim.u);
            findViewById(R.id.bbp).startAnimation(an);
            backPressedOnce = true;
        }
    }

    @Override
    protected int getThemeRes() {
        return R.style.lp;
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registration here is paired with unregistration in onStop, so each start registers the
        // receiver exactly once.
        registerReceiver(closeReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
    }
}

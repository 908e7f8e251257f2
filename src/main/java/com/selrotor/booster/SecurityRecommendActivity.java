/*
 * Shows the security recommendation screen, which describes found issues or invites a first scan
 * and offers to start a scan. Its card container expands by a fixed height only after two separate
 * signals: the first layout pass, through a post on the container, and a one-second delay. Each
 * signal sets a flag, and tryStartAnimation combines the two. A receiver finishes the screen when
 * system dialogs are closed; it is registered in onStart and removed in onStop. Back needs two
 * presses, and the first only plays an animation.
 */
package com.selrotor.booster;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SecurityRecommendActivity extends BoosterBaseActivity {

    /**
     * Becomes true on the first back press, so the next one finishes the screen.
     */
    private boolean exitRequested;
    private BroadcastReceiver closeReceiver;
    private ValueAnimator expandAnimator;

    private boolean animationReady; // 动画时机
    /**
     * Set once the container has been laid out, so its getHeight returns a real value when
     * expansion begins.
     */
    private boolean layoutReady;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c9);
        initViews();
        // A post to the view runs after it is attached and laid out; the starting height read in
        // expandLayout depends on this.
        findViewById(R.id.bbp).post(new Runnable() {
            @Override
            public void run() {
                layoutReady = true;
                tryStartAnimation();
            }
        });


        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when, for example, the Home or recents key is
        // pressed, so the screen closes instead of staying behind.
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };

    }


    private void initViews() {
        int resId;
        // The layout variant is fixed to the first one
        int which = 1;
        switch (which) {
            case 1:
                resId = R.drawable.ga;
                break;
            case 2:
                resId = R.drawable.gb;
                break;
            case 3:
                resId = R.drawable.gc;
                break;
            default:
                resId = R.drawable.ga;
                break;
        }

        ((ImageView) findViewById(R.id.aal)).setImageResource(resId);

        TextView titleTV = findViewById(R.id.b9m);
        TextView descTV = findViewById(R.id.u9);

        final boolean ifScan = SecurityPrefs.hasScanned(AppContextHolder.getContext());

        int riskCount = SecurityPrefs.getSecurityIssueCount(AppContextHolder.getContext());
        int virusCount = SecurityPrefs.getMaliciousAppCount(AppContextHolder.getContext());


        // With no issues and no scan, the title and description invite a first scan; with no
        // issues after a scan, the layout's own texts stay. Any positive count switches to the
        // warning title plus a count description.
        if (riskCount <= 0 && virusCount <= 0) {
            if (!ifScan) {
                titleTV.setText(R.string.a8i);
                descTV.setText(R.string.a8h);
            }
        } else {
            titleTV.setText(R.string.ai3);

            String subTitleText = buildCountText(virusCount, riskCount);
            if (!TextUtils.isEmpty(subTitleText)) {
                descTV.setText(subTitleText);
            }
        }


        // After finishing with no transition, exiting also notifies the content URI
        // MainActivity/close built by InterstitialAdProxyProvider.
        findViewById(R.id.pj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track("MainBackLauncher_PromoteContent_Exit_Clicked",
                        "WhichContent", "security");
                finish();
                overridePendingTransition(0, 0);
                getContentResolver().notifyChange(InterstitialAdProxyProvider.buildPathUri("MainActivity/close"),
                        null);

            }
        });
        // ifScan is captured when the views are built, so the event reports whether a scan had
        // happened when the screen opened.
        findViewById(R.id.akj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanLauncher.startScan(SecurityRecommendActivity.this);

                EventTracker.track("Alert_Security_Recommend_Clicked", "IfScan", ifScan ? "Yes" : "No");
                finish();
                overridePendingTransition(0, 0);
            }
        });

        EventTracker.track("Alert_Security_Recommend_Viewed", "IfScan", ifScan ? "Yes" : "No");


        findViewById(R.id.tj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);

            }
        });

        // new Handler() binds to the main looper because onCreate runs on the main thread, so this
        // runnable and the layout post run one after the other.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animationReady = true;
                tryStartAnimation();
            }
        }, 1000);

    }

    /**
     * Both callbacks run in turn on the main thread, so only the second to arrive sees both flags
     * set, and expandLayout runs once.
     */
    private synchronized void tryStartAnimation() {
        if (animationReady && layoutReady) {
            expandLayout();
        }
    }


    /**
     * Chooses between singular and plural forms for each count. For example, 2 malicious apps and
     * 3 risks give a8g formatted with 2 and 3; 1 and 1 give a8c; 0 apps and 1 risk give a8_. If
     * both counts are 0 or less it returns null, and the caller then leaves the description
     * unchanged.
     */
    private String buildCountText(int virusCount, int riskCount) {
        String countText = null;
        if (virusCount <= 0 && riskCount <= 0) {
            return null;
        } else if (virusCount <= 0) {
            if (riskCount == 1) {
                countText = getString(R.string.a8_);
            } else {
                countText = getString(R.string.a8a, riskCount);
            }
        } else if (riskCount <= 0) {
            if (virusCount == 1) {
                countText = getString(R.string.a8b);
            } else {
                countText = getString(R.string.a8e, virusCount);
            }
        } else {
            if (virusCount == 1) {
                if (riskCount == 1) {
                    countText = getString(R.string.a8c);
                } else {
                    countText = getString(R.string.a8d, riskCount);
                }
            } else {
                if (riskCount == 1) {
                    countText = getString(R.string.a8f, virusCount);
                } else {
                    countText = getString(R.string.a8g, virusCount, riskCount);
                }
            }

        }


        return countText;
    }

    @Override
    public void onBackPressed() {
        if (exitRequested) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            // The first press only plays an animation on the container; the screen stays open
            // until another press.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.u);
            findViewById(R.id.bbp).startAnimation(animation);
            exitRequested = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(closeReceiver, intentFilter);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // closeReceiver is set in onCreate, so this removes the registration made by the matching
        // onStart.
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }
    }


    private void expandLayout() {
        final View container = findViewById(R.id.bbp);
        // The starting height is the laid-out height, which is why layoutReady must be true first.
        // The two dimensions are summed into the growth, so 40px plus 60px animates from beg to
        // beg + 100px over 300 ms.
        int beg = container.getHeight();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // The view um becomes visible before the growth starts, so it appears as the container
        // opens up.
        findViewById(R.id.um).setVisibility(View.VISIBLE);
        int add = (int) (getResources().getDimension(R.dimen.fu) + getResources().getDimension(R.dimen.fv));
        int end = beg + add;
        expandAnimator = ValueAnimator.ofInt(beg, end);
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated height into the shared params and reapplies them,
                // which requests a new layout.
                layoutParams.height = (int) animation.getAnimatedValue();
                container.setLayoutParams(layoutParams);
            }
        });
        expandAnimator.setDuration(300);
        expandAnimator.start();
    }

    @Override
    protected int getThemeRes() {
        return R.style.lp;
    }
}

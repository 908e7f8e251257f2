/*
 * Shows the home page: a content area and logo with press and pulse effects, six tappable cards
 * that each open a feature, and a banner ad slot. onAttach colours the page from the security
 * level. onCreateView inflates the layout and hands it to bindViews, which wires the clicks and
 * the logo's touch handler, sizes the content area from screen height, starts loading the banner
 * and builds the pulse animator. The animator and banner are fields shared by these steps and
 * onDestroyView, which cancels the one and releases the other. When the banner loads, the content
 * area shrinks further and the ad view is placed in its container.
 */
package com.selrotor.booster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HomeFragment extends Fragment {

    /**
     * Taken from getActivity() in onAttach, so this fragment only works inside a HomeActivity; any
     * other host fails on the cast.
     */
    private HomeActivity activity;
    private RelativeLayout scanCard, cleanCard, speedCard, wifiCard, fileCard, appManagerCard, contentContainer;
    private FrameLayout adContainer;
    private AppCompatImageView logoView;
    private TextView titleView;
    /**
     * Created in startPulseAnimation during bindViews, so it is set before any touch reaches the
     * logo; both the touch handler and onDestroyView use it.
     */
    private ValueAnimator pulseAnimator;

    /**
     * Created in loadBanner; showBanner adds it to adContainer and onDestroyView releases it.
     */
    private ExpressAd2 bannerAd;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a HomeActivity.
        activity = (HomeActivity) getActivity();
        // The page color follows the security level, set on attach before any view is created.
        activity.setPageColor(AdConfigFactory.getSecurityColor(AdConfigFactory.getSecurityLevel(), activity));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.hz, container, false);
        bindViews(root);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both preloads run on every onStart, not just the first.
        PromoteUtil.preLoadInterstitialAd();
        PromoteUtil.preLoadSecondaryInterstitialAd();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The animator is set to repeat forever, so it is cancelled here before its views go away.
        // Cancelling also fires onAnimationCancel, which eases the logo back to scale 1.
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        bannerAd.release();
    }

    private void bindViews(View root) {
        titleView = (TextView) root.findViewById(R.id.alw);
        scanCard = (RelativeLayout) root.findViewById(R.id.hz);
        cleanCard = (RelativeLayout) root.findViewById(R.id.adn);
        speedCard = (RelativeLayout) root.findViewById(R.id.fs);
        wifiCard = (RelativeLayout) root.findViewById(R.id.b);
        fileCard = (RelativeLayout) root.findViewById(R.id.e1);
        appManagerCard = (RelativeLayout) root.findViewById(R.id.fu);
        contentContainer = (RelativeLayout) root.findViewById(R.id.ah1);
        adContainer = (FrameLayout) root.findViewById(R.id.a2u);
        logoView = (AppCompatImageView) root.findViewById(R.id.afx);


        // The card fields and binder names do not line up: scanCard opens battery saver, cleanCard
        // the clean feature, speedCard the speed feature, wifiCard the Wi-Fi feature, fileCard the
        // file feature, and appManagerCard SettingsActivity.
        bindPulseTouch(logoView);
        bindScanClick(scanCard);
        bindMainPageClick(cleanCard);
        bindCleanClick(speedCard);
        bindBoostClick(wifiCard);
        bindSpeedClick(fileCard);
        bindAppManagerClick(appManagerCard);
        // New LinearLayout params are copied from the current ones, so the parent is expected to
        // be a LinearLayout. Height is screen height minus 300 dp; for example, a 1920 px screen
        // with dpToPx(300) giving 900 leaves 1020 px.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(contentContainer.getLayoutParams());
        lp1.height = getScreenHeight() - ResourceUtils.dpToPx(300);
        contentContainer.setLayoutParams(lp1);
        // The ad slot is emptied here; the banner view itself is added only later, in showBanner
        // after a successful load.
        adContainer.removeAllViews();
        loadBanner();
        startPulseAnimation();
    }

    private void bindMainPageClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.getIntent().putExtra("EXTRA_ORIGIN_NAME", "MainPage");
                FeatureLauncher.openCleanFeature(activity);
            }
        });
    }

    private void bindScanClick(View cardspace) {
        cardspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.getIntent().putExtra("EXTRA_ORIGIN_NAME", "MainPage");
                FeatureLauncher.openBatterySaver(activity);
            }
        });
    }

    /**
     * ACTION_DOWN stops the pulse and shrinks the content area to 0.95 over 150 ms. ACTION_UP
     * restores it to 1 over 150 ms and opens the logo feature 160 ms later, just after the restore
     * ends. Returning true consumes every event so that ACTION_UP arrives.
     */
    private void bindPulseTouch(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Cancelling first stops a running press animation from fighting the new
                        // one.
                        contentContainer.animate().cancel();
                        contentContainer.animate().scaleX(1f).scaleY(1f).setDuration(150L).start();
                        logoView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.getIntent().putExtra("EXTRA_ORIGIN_NAME", "MainPage");
                                FeatureLauncher.openLogoFeature(activity);
                            }
                        }, 160L);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        pulseAnimator.cancel();
                        contentContainer.animate().cancel();
                        contentContainer.animate().scaleX(0.95f).scaleY(0.95f).setDuration(150L).start();
                        break;
                }
                return true;
            }
        });
    }

    private void startPulseAnimation() {
        // The value runs from 0 to 28 over 28*64 = 1792 ms, so one unit equals 64 ms. The start
        // delay below is 5 units (320 ms), and the cycle repeats forever.
        pulseAnimator = ValueAnimator.ofFloat(0, 28);
        pulseAnimator.setInterpolator(new EaseInterpolator());
        pulseAnimator.setDuration(28 * 64L);
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float v = (float) valueAnimator.getAnimatedValue();
                float scale1 = 1.0f;
                // Content scale rises from 1 to 1.05 over units 0 to 10, falls to 0.98 by 19,
                // returns to 1.00 by 24 and holds until 28. For example, v = 15 gives 1.05 -
                // 5/9*0.07 ≈ 1.011.
                if (v >= 0 && v <= 10) {
                    scale1 = 1 + v / 10 * 0.05f;
                } else if (v <= 19) {
                    scale1 = 1.05f - (v - 10) / 9 * 0.07f;
                } else if (v <= 24) {
                    scale1 = 0.98f + (v - 19) / 5 * 0.02f;
                } else if (v <= 28) {
                    scale1 = 1.00f;
                }

                float scale2 = 1.0f;

                // Logo scale follows the same shape 4 units later: flat until 4, up to 1.05 at 14,
                // down to 0.98 at 23, back to 1.00 at 28. For example, v = 9 gives 1 + 5/10*0.05 =
                // 1.025.
                if (v >= 0 && v <= 4) {
                    scale2 = 1.0f;
                } else if (v <= 14) {
                    scale2 = 1.0f + (v - 4) / 10 * 0.05f;
                } else if (v <= 23) {
                    scale2 = 1.05f - (v - 14) / 9 * 0.07f;
                } else if (v <= 28) {
                    scale2 = 0.98f + (v - 23) / 5 * 0.02f;
                }

                contentContainer.setScaleX(scale1);
                contentContainer.setScaleY(scale1);
                logoView.setScaleX(scale2);
                logoView.setScaleY(scale2);
            }
        });
        pulseAnimator.setStartDelay(64L * 5);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // On start and on cancel, the logo eases to scale 1 over 160 ms, so it never stays frozen
        // mid-pulse.
        pulseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                logoView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(160L).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                logoView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(160L).start();
            }
        });
    }

    private void bindCleanClick(View cardspace) {
        cardspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other cards, this one calls markAppLockIconClicked first and sets no
                // origin extra.
                activity.markAppLockIconClicked();
                FeatureLauncher.openSpeedFeature(activity);
            }
        });
    }

    private void bindBoostClick(View cardspace) {
        cardspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getIntent().putExtra("EXTRA_ORIGIN_NAME", "MainPage");
                FeatureLauncher.openWifiFeature(activity);
            }
        });
    }

    private void bindSpeedClick(View cardspace) {
        cardspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getIntent().putExtra("EXTRA_ORIGIN_NAME", "MainPage");
                FeatureLauncher.openFileFeature(activity);
            }
        });
    }

    private void bindAppManagerClick(View cardspace) {
        cardspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same flags as the app manager entry in AdvancedToolItems; unlike the
                // other cards, it sets no origin extra.
                activity.startActivity(new Intent(activity, SettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        });
    }

    public void loadBanner() {
        // Built with the application context. The resolved placement name is computed again with
        // the same arguments for the event logged two lines below.
        bannerAd = new ExpressAd2(AppContext2.getContext(), PlacementNameResolver.resolve("NewBanner", "NewBanner"), "0_Ongoing_HomepageBanner");
        bannerAd.setAutoSwitchAd(3);
        FirebaseEventLogger.logEvent("CleanMainHomePageExpressShouldShow", "placement", PlacementNameResolver.resolve("NewBanner", "NewBanner"));
        bannerAd.setAdChanceListener(new ExpressAd2.AdChanceListener() {
            @Override
            public void onAdChance() {
                // Chances are logged under the same "0_Ongoing_HomepageBanner" key that was passed
                // to the constructor.
                AdManager2.getInstance().logAdChance("0_Ongoing_HomepageBanner");
            }
        });
        bannerAd.setExpressAdViewListener(new ExpressAd2.ExpressAdViewListener() {
            @Override
            public void onAdShown(ExpressAd2 expressAd2) {
            }

            @Override
            public void onAdClicked(ExpressAd2 expressAd2) {
            }
        });
        bannerAd.loadAd(new ExpressAd2.AdLoadListener() {
            @Override
            public void onAdLoaded(ExpressAd2 expressAd2, float v) {
                // Shrinks the content area to screen height minus 360 dp, 60 dp less than
                // bindViews set. removeAllViews runs first because addView throws if the ad view
                // already has a parent, which would happen if it were still in the container.
                if (contentContainer != null) {
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(contentContainer.getLayoutParams());
                    lp1.height = getScreenHeight() - ResourceUtils.dpToPx(360);
                    contentContainer.setLayoutParams(lp1);
                    adContainer.removeAllViews();
                    showBanner();
                }
            }

            @Override
            public void onAdFailed(ExpressAd2 expressAd2, AdError2 adError2) {

            }
        });
        // Gives the ad layout R.layout.kb, along with the ids of its icon, title, body, action and
        // choice views.
        AdCustomLayout adCustomLayout = new AdCustomLayout(R.layout.kb);
        adCustomLayout.setIconViewId(R.id.a_y);
        adCustomLayout.setTitleViewId(R.id.b9y);
        adCustomLayout.setBodyViewId(R.id.b65);
        adCustomLayout.setActionViewId(R.id.pc);
        adCustomLayout.setChoiceViewId(R.id.s_);
        bannerAd.setCustomLayout(adCustomLayout);

    }

    /**
     * Expects bannerAd to have no parent yet; the only caller clears adContainer just before.
     */
    public void showBanner() {
        adContainer.setVisibility(View.VISIBLE);
        adContainer.addView(bannerAd);
    }

    /**
     * Does nothing until loadBanner has created the ad.
     */
    public void refreshBanner() {
        if (bannerAd != null) {
            bannerAd.refresh();
        }
    }

    private int getScreenHeight() {
        // Height of the display in pixels, read from the application context's resources rather
        // than the host activity.
        return (int) AppContext2.getContext().getResources().getDisplayMetrics().heightPixels;
    }


}

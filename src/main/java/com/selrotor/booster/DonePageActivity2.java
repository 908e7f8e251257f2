/*
 * Shows the done page for the feature named by entrance. onCreate logs that entrance, may build an
 * interstitial, takes a waiting express or native ad, sets up the toolbar and adds the entrance
 * view. After that, control runs through the EntranceListener callbacks: the primary action plays
 * the entrance animation, going through the interstitial first when one exists, and the content
 * action reveals the ad presenter or finishes. adType is shared state that starts as "FullAds", is
 * replaced during ad selection and is read through getContentName for events. handler4 carries the
 * delayed work from onResume and onPostResume, and onDestroy clears it and frees the entrance
 * view, interstitial and presenter.
 */
package com.selrotor.booster;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview.EntranceDrawTickView;
import com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview.EntranceFlashCircleView;
import com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview.EntranceHelloRobotView;
import com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview.EntranceLineFireworkView;
import com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview.EntranceStaticView;
import com.bridazo.test.module.donepage.view.CustomGradientView;

public class DonePageActivity2 extends DonePageActivity4 {
    /**
     * Built in a field initializer, so it binds to the looper of the thread that constructs the
     * activity; onDestroy clears every task posted to it.
     */
    private Handler handler4 = new Handler();

    /**
     * Intent extra key: when true, the entrance uses EntranceStaticView instead of an animated
     * view.
     */
    private static final String EXTRA_IS_REMOVE_ENTRANCE_ANIMATOR = "EXTRA_IS_REMOVE_ENTRANCE_ANIMATOR";

    /**
     * Passed to adPresenter.show so the presenter knows whether an entrance animation ran before
     * it.
     */
    private boolean hasEntranceAnimation;
    private EntranceController entranceView;

    private Toolbar toolbar;
    private FrameLayout adContainer;
    private DonePageAdapter refreshTask;
    /**
     * Starts as "FullAds" and becomes "ExpressAd" or "NativeAd" once onCreate selects an ad;
     * getContentName returns it.
     */
    private String adType = "FullAds";
    private AdPresenter adPresenter;
    /**
     * Non-null only when the user is not pro and the main interstitial is enabled; every later use
     * checks for null first.
     */
    private InterstitialAdController2 interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d1);
        // Defaults to false, so an intent without the extra gets the animated entrance.
        boolean removeEntranceAnimator = getIntent().getBooleanExtra(EXTRA_IS_REMOVE_ENTRANCE_ANIMATOR, false);

        // entrance must be non-null here, because a switch on a null String throws
        // NullPointerException; values not listed log nothing.
        switch (entrance) {
            case "MemoryBoost":
                NativeAdManager2.getInstance().logEvent("0_DonePage_TapCleanResultPage");
                break;
            case "BatterySaver":
                NativeAdManager2.getInstance().logEvent("0_DonePage_BatterySaverResultPage");
                break;
            case "JunkClean":
                NativeAdManager2.getInstance().logEvent("0_DonePage_JunkCleanResultPage");
                break;
            case "CpuCooler":
                NativeAdManager2.getInstance().logEvent("0_DonePage_CoolerResultPage");
                break;
            case "Security":
                NativeAdManager2.getInstance().logEvent("0_DonePage_SecurityResultPage");
                break;
            default:
                break;
        }

        // Both checks must pass before the boost interstitial event is logged and an interstitial
        // object is created.
        if (!RemoteConfig2.getInstance().isPro() && PromoteUtil.isMainInterstitialEnabled()) {
            logBoostInterstitialEvent();

            // The work-process variant gets no Activity reference, while InterstitialAdController
            // below is bound to this activity.
            if (PromoteUtil.isOnlyDisplayInWorkProcess()) {
                // getContentName() returns adType, which is still "FullAds" here because ad selection
                // runs below.
                interstitialAd = new InterstitialAdDisplayer(entrance, getContentName());
            } else {
                interstitialAd = new InterstitialAdController(this, entrance, getContentName());
            }
        }

        adContainer = findViewById(R.id.uo);

        ImageView closeBtn = findViewById(R.id.bv);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("Btn_DonePage_Close_Clicked");
                finish();
            }
        });
        // The close button takes up layout space but cannot be seen or tapped; both ad presenters
        // receive it.
        closeBtn.setAlpha(0f);
        closeBtn.setVisibility(View.VISIBLE);
        closeBtn.setClickable(false);

        // The express interstitial is tried first, and the native ad is requested only when this
        // returns null.
        ExpressAd mInterstitialAd = NativeAdHolder.getInstance().pollInterstitialAd();
        if (mInterstitialAd != null) {
            adPresenter = new ExpressAdPresenter(this, mInterstitialAd, adContainer, closeBtn);
            adPresenter.setListener(new AdPresenter.AdPresenterListener() {
                @Override
                public void onAdShown() {
                    EventLogger.logEvent("Donepage_ad_Viewed");
                }

                @Override
                public void onAdClicked() {
                    reportFullPageClicked();
                }
            });
            // Reported through getContentName() in the DonePage_Viewed event.
            adType = "ExpressAd";
        } else {
            NativeAd4 mNative = NativeAdHolder.getInstance().pollNativeAd();
            if (mNative != null) {
                adPresenter = new NativeAdPresenter(this, mNative, adContainer, closeBtn, entrance);
                adPresenter.setListener(new AdPresenter.AdPresenterListener() {
                    @Override
                    public void onAdShown() {
                        EventLogger.logEvent("Donepage_ad_Viewed");
                    }

                    @Override
                    public void onAdClicked() {
                        reportFullPageClicked();
                    }
                });
            }
            // Runs whenever no express ad was found, so adType reads "NativeAd" even when mNative
            // is null and adPresenter stays null.
            adType = "NativeAd";
        }

        toolbar = findViewById(R.id.b_a);
        toolbar.setTitle(toolbarTitle);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.qm));
        setSupportActionBar(toolbar);

        {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // Shows the up arrow whose taps reach onOptionsItemSelected as android.R.id.home.
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            VectorDrawableCompat drawableCompat = VectorDrawableCompat.create(getResources(), R.drawable.it, null);
            toolbar.setNavigationIcon(drawableCompat);
        }

        // This container takes only the background; the entrance view itself goes into the
        // container looked up further down.
        FrameLayout entranceAnimatorContainer = findViewById(R.id.gp);

        // The entrance theme is fixed to 1
        switch (1) {
            case 3:
                entranceAnimatorContainer.addView(new CustomGradientView(this), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                if (removeEntranceAnimator) {
                    entranceView = new EntranceStaticView(this);
                    hasEntranceAnimation = false;
                } else {
                    entranceView = new EntranceFlashCircleView(this);
                    hasEntranceAnimation = true;
                }
                break;
            // The branch that runs: it sets the lm background and picks EntranceDrawTickView, or
            // EntranceStaticView when the extra is true.
            case 1:
                entranceAnimatorContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.lm));
                if (removeEntranceAnimator) {
                    entranceView = new EntranceStaticView(this);
                    hasEntranceAnimation = false;
                } else {
                    entranceView = new EntranceDrawTickView(this);
                    hasEntranceAnimation = true;
                }
                break;
            case 0:
                entranceAnimatorContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.lm));
                if (removeEntranceAnimator) {
                    entranceView = new EntranceStaticView(this);
                    hasEntranceAnimation = false;
                } else {
                    entranceView = new EntranceLineFireworkView(this);
                    hasEntranceAnimation = true;
                }
                break;
            case 5:
                entranceAnimatorContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.lm));
                if (removeEntranceAnimator) {
                    entranceView = new EntranceStaticView(this);
                    hasEntranceAnimation = false;
                } else {
                    entranceView = new EntranceDrawTickView(this);
                    hasEntranceAnimation = true;
                }
                break;
            case 4:
                entranceAnimatorContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.lm));
                entranceView = new EntranceHelloRobotView(this);
                hasEntranceAnimation = true;
                break;
            case 6:
                entranceAnimatorContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.lm));
                if (removeEntranceAnimator) {
                    entranceView = new EntranceStaticView(this);
                    hasEntranceAnimation = false;
                } else {
                    entranceView = new EntranceLineFireworkView(this);
                    hasEntranceAnimation = true;
                }
                break;
            case 7:
                entranceAnimatorContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.lm));
                if (removeEntranceAnimator) {
                    entranceView = new EntranceStaticView(this);
                    hasEntranceAnimation = false;
                } else {
                    entranceView = new EntranceStaticView(this);
                    hasEntranceAnimation = true;
                }
                break;
            case 2:
            case 8:
                entranceAnimatorContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.lm));
                entranceView = new EntranceStaticView(this);
                hasEntranceAnimation = false;
                break;
            default:
                if (removeEntranceAnimator) {
                    entranceView = new EntranceStaticView(this);
                    hasEntranceAnimation = false;
                } else {
                    entranceView = new EntranceFlashCircleView(this);
                    hasEntranceAnimation = true;
                }
                break;
        }

        // Moves the subtitle into an empty title, e.g. title "" and subtitle "Done" become title
        // "Done" and subtitle "".
        if (TextUtils.isEmpty(title)) {
            title = subtitle;
            subtitle = "";
        }
        entranceView.setLabelTitle(title);
        entranceView.setLabelSubtitle(subtitle);
        entranceView.setEntranceListener(new EntranceListener() {

            @Override
            public void onPrimaryAction() {
                // Callbacks that arrive after finish() has been called do nothing.
                if (!isFinishing()) {
                    // With no interstitial the animation plays at once; otherwise the controller
                    // gets a runnable that plays it.
                    if (interstitialAd == null) {
                        entranceView.playAnimation();
                    } else {
                        // Logged on every attempt to show, before showWithTag decides what
                        // happens.
                        FirebaseEventLogger.logEvent("CleanMainBoostDoneInterstitialShouldShow", "placement", PlacementNameResolver.resolvePlacementName("NewSubInterstitial", "NewSubInterstitial"));
                        interstitialAd.showWithTag(new Runnable() {
                            @Override
                            public void run() {
                                entranceView.playAnimation();
                            }
                        }, PlacementNameResolver.resolvePlacementName("NewSubInterstitial", "NewSubInterstitial"));
                    }
                }
            }

            @Override
            public void onContentAction() {
                if (!isFinishing()) {
                    Logger3.log("PROMOTE_AD_ACTIVITY", "onLinkContent()");
                    // With no ad to show, the content action simply closes the page.
                    if (adPresenter == null) {
                        finish();
                    } else {
                        // The DonePage_Viewed event after this carries getContentName(), which is
                        // "ExpressAd" or "NativeAd" by this point.
                        adPresenter.show(hasEntranceAnimation);
                        String networkStatus = String.valueOf(NetworkUtils.isNetworkConnected());
                        EventLogger.logEvent("DonePage_Viewed", "Entrance", entrance, "Content", getContentName(), "origin", origin, "IsNetworkConnected", networkStatus);
                    }
                }
            }
        });

        // Registered before the view is added to its container, so it fires on the first layout
        // that follows.
        entranceView.getEntranceView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16, so older devices use the
                // deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT < 16) {
                    // The listener removes itself on its first call, so startEntrance runs at most
                    // once per activity.
                    entranceView.getEntranceView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    entranceView.getEntranceView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                if (!isFinishing()) {
                    entranceView.startEntrance();
                }
            }
        });

        FrameLayout entranceAnimatorContainer2 = findViewById(R.id.a2j);
        entranceAnimatorContainer2.addView(entranceView.getEntranceView());

        // The preload gets the same animation runnable as showWithTag, so either path can start
        // the animation.
        if (interstitialAd != null) {
            FirebaseEventLogger.logEvent("CleanMainBoostDoneInterstitialLoad", "placement", PlacementNameResolver.resolvePlacementName("NewSubInterstitial", "NewSubInterstitial"));
            interstitialAd.preloadWithTag(new Runnable() {
                @Override
                public void run() {
                    entranceView.playAnimation();
                }
            }, PlacementNameResolver.resolvePlacementName("NewSubInterstitial", "NewSubInterstitial"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Card cleanup is delayed by 300 ms and does nothing while refreshTask is null.
        handler4.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshTask != null) {
                    refreshTask.removeInvalidCards();
                }
            }
        }, 300);

        // If the interstitial controller holds a pending runnable on resume, it runs here, which
        // can start the entrance animation.
        if (interstitialAd != null && interstitialAd.getPendingRunnable() != null) {
            interstitialAd.getPendingRunnable().run();
        }
    }

    /**
     * Supplies the Content value for DonePage_Viewed and the ad name given to the interstitial
     * constructors.
     */
    @Override
    protected String getContentName() {
        return adType;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Posted on every resume, 2000 ms later; it is skipped if the activity is finishing by
        // then.
        handler4.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    AdDisplayManager.getInstance().show(DonePageActivity2.this, PendingState.getInstance().getPendingValue());
                }
            }
        }, 2000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is filled only for MemoryBoost on API 26 or higher, but returning true still
        // lets the options menu show in every case.
        if (TextUtils.equals(entrance, "MemoryBoost") && Build.VERSION.SDK_INT >= 26) {
            getMenuInflater().inflate(R.menu.f, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items handled here report true, and other items take their result from the
        // superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                EventLogger.logEvent("DonePage_BackBtn_Clicked");
                finish();
                break;
            case R.id.vv:
                // Only turns the ad switch off; the page stays open.
                AdSwitchSetting.setEnabled(false);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, so neither delayed task can run
        // after destruction.
        handler4.removeCallbacksAndMessages(null);
        if (entranceView != null) {
            entranceView.release();
        }
        if (interstitialAd != null) {
            interstitialAd.cancel();
        }

        if (adPresenter != null) {
            adPresenter.destroy();
            // Cleared after destroy so no later code reaches a destroyed presenter.
            adPresenter = null;
        }
    }

    @Override
    protected void applyToolbarColor() {
        // Translucent status bars are used only on API 19 or higher.
        if (Build.VERSION.SDK_INT >= 19) {
            StatusBarUtils.setTranslucentStatusBar(this);
            StatusBarUtils.setStatusBarAlpha(this, 44);
            final RelativeLayout mRlTitleBar = findViewById(R.id.agi);
            // Adds the status bar height to the title bar's top padding so it sits below the bar,
            // e.g. padding 8 px with a 24 px status bar gives 32 px; each call adds the height
            // again.
            mRlTitleBar.setPadding(mRlTitleBar.getPaddingLeft(), mRlTitleBar.getPaddingTop() + StatusBarUtils.getStatusBarHeight(this), mRlTitleBar.getPaddingRight(), mRlTitleBar.getPaddingBottom());
        }
    }

    /**
     * Maps nine entrance values to interstitial event names; any other value logs nothing, and a
     * null entrance throws NullPointerException.
     */
    private void logBoostInterstitialEvent() {
        switch (entrance) {
            case "MemoryBoost":
                InterstitialAdManager.getInstance().logEvent("0_DonePage_TapCleanBoostInt");
                break;
            case "BatterySaver":
                InterstitialAdManager.getInstance().logEvent("0_DonePage_BatteryBoostInt");
                break;
            case "JunkClean":
                InterstitialAdManager.getInstance().logEvent("0_DonePage_JunkCleanBoostInt");
                break;
            case "CpuCooler":
                InterstitialAdManager.getInstance().logEvent("0_DonePage_CoolerBoostInt");
                break;
            case "Security":
                InterstitialAdManager.getInstance().logEvent("0_DonePage_SecurityBoostInt");
                break;
            case "WifiBoost":
                InterstitialAdManager.getInstance().logEvent("0_DonePage_WifiBoostInt");
                break;
            case "SpeedTest":
                InterstitialAdManager.getInstance().logEvent("0_DonePage_WifiTestBoostInt");
                break;
            case "NotificationOrganizer":
                InterstitialAdManager.getInstance().logEvent("0_DonePage_NotificationBoostInt");
                break;
            case "ScanFile":
                InterstitialAdManager.getInstance().logEvent("0_DonePage_FileScanBoostInt");
                break;
            default:
                break;
        }
    }
}

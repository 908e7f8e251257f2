/*
 * Shows the result page after a task finishes and runs a tagged interstitial flow around an
 * entrance view. onCreate sets a native placement from the entrance and, when ads are allowed,
 * sets the interstitial placement through logBoostInterstitial before building the loader. It
 * takes an express or native ad from NativeAdHolder for an AdPresenter and mounts the entrance
 * view, whose primary action shows the interstitial with a placement tag resolved from
 * "NewMainInterstitial" and whose content action hands over to the presenter or closes the page.
 * The load and the show are both logged to FirebaseEventLogger. handler3 queues a 300 ms card
 * cleanup on resume and a 2 s AdDisplayManager show after resume, and onDestroy clears it before
 * releasing the entrance, interstitial and presenter.
 */
package com.selrotor.booster;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

public class DonePageInterstitialActivity extends DonePageActivity4 {

    private FrameLayout adContainer;
    /**
     * Assigned in every branch of the style switch in onCreate, so the listeners registered after
     * it can use it without a null check.
     */
    private EntranceController entranceController;
    /**
     * True when the chosen entrance view animates; passed to adPresenter.show in onContentAction.
     */
    private boolean animated;
    /**
     * Null when NativeAdHolder had neither an express nor a native ad; onContentAction then closes
     * the page instead.
     */
    private AdPresenter adPresenter;

    /**
     * Kept as a field after onCreate installs it as the support action bar.
     */
    private Toolbar toolbar;

    /**
     * Stays null when ads are disabled remotely or the main interstitial is off; every use checks
     * for null.
     */
    private InterstitialAdController2 interstitialAd;
    /**
     * Read 300 ms after each resume; removeInvalidCards runs only while it is non-null.
     */
    private DonePageAdapter pendingTask;
    /**
     * Shared by the resume cleanup and the post-resume ad show, so onDestroy cancels both with one
     * removeCallbacksAndMessages(null).
     */
    private Handler handler3 = new Handler();
    /**
     * Becomes "ExpressAd" or "NativeAd" after the ad polling in onCreate, which happens after the
     * interstitial loader is built.
     */
    private String adType = "FullAds";

    /**
     * Set to true only in onContentAction, just before the presenter is shown.
     */
    private boolean contentClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d1);

        // Only these five entrances get a native placement; others leave NativeAdManager2's
        // placement unchanged. A switch on a null String throws NullPointerException, so entrance
        // must be non-null here.
        switch (entrance) {
            case "Security":
                NativeAdManager2.getInstance().setPlacement("0_DonePage_SecurityResultPage");
                break;
            case "JunkClean":
                NativeAdManager2.getInstance().setPlacement("0_DonePage_JunkCleanResultPage");
                break;
            case "CpuCooler":
                NativeAdManager2.getInstance().setPlacement("0_DonePage_CoolerResultPage");
                break;
            case "BatterySaver":
                NativeAdManager2.getInstance().setPlacement("0_DonePage_BatterySaverResultPage");
                break;
            case "MemoryBoost":
                NativeAdManager2.getInstance().setPlacement("0_DonePage_TapCleanResultPage");
                break;
            default:
                break;
        }
        // Both checks must pass for an interstitial to exist; otherwise the primary action plays
        // the animation directly.
        if (!RemoteConfig2.getInstance().isAdDisabled() && PromoteUtil.isMainInterstitialEnabled()) {
            // Sets the InterstitialAdManager placement from entrance before either loader is built.
            logBoostInterstitial();

            if (PromoteUtil.isOnlyDisplayInWorkProcess()) {
                // adType is only set further down, so getContentName returns "FullAds" to whichever
                // loader is built here.
                interstitialAd = new InterstitialAdDisplayer(entrance, getContentName());
            } else {
                interstitialAd = new InterstitialAdController(this, entrance, getContentName());
            }
        }
        adContainer = (FrameLayout) findViewById(R.id.uo);

        // The close button starts fully transparent and unclickable but VISIBLE, keeping its
        // layout space; it is passed to the ad presenter below.
        final ImageView d1Close = (ImageView) findViewById(R.id.bv);
        d1Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger.logEvent("Btn_DonePage_Close_Clicked");
                finish();
            }
        });
        d1Close.setAlpha(0);
        d1Close.setVisibility(View.VISIBLE);
        d1Close.setClickable(false);
        // An express ad takes priority; the native ad is polled only when none is waiting, so at
        // most one presenter is built.
        ExpressAd expressAd = NativeAdHolder.getInstance().pollInterstitialAd();
        if (expressAd != null) {
            adPresenter = new ExpressAdPresenter(this, expressAd, adContainer, d1Close);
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
            adType = "ExpressAd";
        } else {
            NativeAd4 nativeAd2 = NativeAdHolder.getInstance().pollNativeAd();
            if (nativeAd2 != null) {
                adPresenter = new NativeAdPresenter(this, nativeAd2, adContainer, d1Close, entrance);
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
            // Set in this branch whether or not pollNativeAd returned an ad, so getContentName
            // reports "NativeAd" when no express ad was found.
            adType = "NativeAd";
        }

        // As the support action bar, the toolbar routes the up arrow and menu items through
        // onOptionsItemSelected.
        toolbar = (Toolbar) findViewById(R.id.b_a);
        toolbar.setTitle(toolbarTitle);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.qm));
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }

        // VectorDrawableCompat lets the vector back arrow load on API levels without built-in
        // vector support.
        Drawable backArrow = VectorDrawableCompat.create(getResources(), R.drawable.it, null);
        toolbar.setNavigationIcon(backArrow);

        Intent intent = getIntent();
        FrameLayout parent = (FrameLayout) findViewById(R.id.gp);
        // Defaults to false, keeping the animated view; when set, each branch that reads it uses
        // EntranceStaticView and clears animated.
        boolean removeAnimator = intent.getBooleanExtra("EXTRA_IS_REMOVE_ENTRANCE_ANIMATOR", false);

        // The entrance style is fixed to the draw-tick variant for every result page.
        switch (1){
            case 0:
            {
                parent.setBackgroundColor(ContextCompat.getColor(this, R.color.lm));
                if (removeAnimator) {
                    entranceController = new EntranceStaticView(this);
                    animated = false;
                } else {
                    entranceController = new EntranceLineFireworkView(this);
                    animated = true;
                }
                break;
            }
            case 1:
            case 5:
            {
                parent.setBackgroundColor(ContextCompat.getColor(this, R.color.lm));
                if (removeAnimator) {
                    entranceController = new EntranceStaticView(this);
                    animated = false;
                } else {
                    entranceController = new EntranceDrawTickView(this);
                    animated = true;
                }
                break;
            }
            case 2:
            case 8:
            {
                parent.setBackgroundColor(ContextCompat.getColor(this, R.color.lm));
                entranceController = new EntranceStaticView(this);
                animated = false;
                break;
            }
            case 3:
            {
                CustomGradientView gradientView = new CustomGradientView(this);
                parent.addView(gradientView, -1, -1);
                if (removeAnimator) {
                    entranceController = new EntranceStaticView(this);
                    animated = false;
                } else {
                    entranceController = new EntranceFlashCircleView(this);
                    animated = true;
                }
                break;
            }
            case 4: {
                parent.setBackgroundColor(ContextCompat.getColor(this, R.color.lm));
                entranceController = new EntranceHelloRobotView(this);
                animated = true;
                break;
            }
            case 6: {
                parent.setBackgroundColor(ContextCompat.getColor(this, R.color.lm));
                if (removeAnimator) {
                    entranceController = new EntranceStaticView(this);
                    animated = false;
                } else {
                    entranceController = new EntranceLineFireworkView(this);
                    animated = true;
                }
                break;
            }
            case 7: {
                parent.setBackgroundColor(ContextCompat.getColor(this, R.color.lm));
                if (removeAnimator) {
                    entranceController = new EntranceStaticView(this);
                    animated = false;
                } else {
                    entranceController = new EntranceStaticView(this);
                    animated = true;
                }
                break;
            }
            default:
            {
                if (removeAnimator) {
                    entranceController = new EntranceStaticView(this);
                    animated = false;
                } else {
                    entranceController = new EntranceFlashCircleView(this);
                    animated = true;
                }
                break;
            }
        }

        // With no title the subtitle is promoted: title "" and subtitle "120 MB freed" become
        // title "120 MB freed" and an empty subtitle.
        if (TextUtils.isEmpty(title)) {
            title = subtitle;
            subtitle = "";
        }
        entranceController.setLabelTitle(title);
        entranceController.setLabelSubtitle(subtitle);
        // Both callbacks check isFinishing so nothing new starts on a page that is closing.
        entranceController.setEntranceListener(new EntranceListener() {
            @Override
            public void onPrimaryAction() {
                if (!isFinishing()) {
                    // Without an interstitial the animation plays at once; otherwise it waits in
                    // the runnable given to showWithTag.
                    if (interstitialAd == null) {
                        entranceController.playAnimation();
                    } else {
                        // Logged just before showWithTag; the event's placement and the show tag
                        // come from the same resolveNamePlacement call arguments, so they match.
                        FirebaseEventLogger.logEvent("CleanMainBoostDoneInterstitialShouldShow", "placement", PlacementNameResolver.resolvePlacementName("NewMainInterstitial", "NewMainInterstitial"));
                        interstitialAd.showWithTag(new Runnable() {
                            @Override
                            public void run() {
                                entranceController.playAnimation();
                            }
                        }, PlacementNameResolver.resolvePlacementName("NewMainInterstitial", "NewMainInterstitial"));
                    }
                }
            }

            @Override
            public void onContentAction() {
                if (!isFinishing()) {
                    Logger3.log("PROMOTE_AD_ACTIVITY", "onLinkContent()");
                    // With no presenter there is nothing further to show, so the content action
                    // closes the page.
                    if (adPresenter == null) {
                        finish();
                    } else {
                        contentClicked = true;
                        adPresenter.show(animated);
                        // getContentName now returns the post-polling value, "ExpressAd" or
                        // "NativeAd".
                        EventLogger.logEvent("DonePage_Viewed", "Entrance", entrance, "Content", getContentName(), "origin", origin, "IsNetworkConnected", String.valueOf(AdConfigChecker.isNetworkConnected()));
                    }
                }
            }
        });

        // startEntrance waits for a layout pass so the entrance view has a size; the listener
        // removes itself first because global layout fires on every later layout too.
        entranceController.getEntranceView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16 (JELLY_BEAN); older
                // releases need the deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    entranceController.getEntranceView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    entranceController.getEntranceView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                if (!isFinishing()) {
                    entranceController.startEntrance();
                }
            }
        });

        // The layout listener is registered before attaching, so the first layout after this
        // addView triggers it.
        FrameLayout entranceContainer = (FrameLayout) findViewById(R.id.a2j);
        entranceContainer.addView(entranceController.getEntranceView());

        // Preloading starts once the entrance view is attached and is logged first; the preload
        // and the later show use the same resolved placement as their tag.
        if (interstitialAd != null) {
            FirebaseEventLogger.logEvent("CleanMainBoostDoneInterstitialLoad", "placement", PlacementNameResolver.resolvePlacementName("NewMainInterstitial", "NewMainInterstitial"));
            interstitialAd.preloadWithTag(new Runnable() {
                @Override
                public void run() {
                    entranceController.playAnimation();
                }
            }, PlacementNameResolver.resolvePlacementName("NewMainInterstitial", "NewMainInterstitial"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume queues a cleanup 300 ms later; it does nothing while pendingTask is null.
        handler3.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pendingTask != null) {
                    pendingTask.removeInvalidCards();
                }
            }
        }, 300);
        // getPendingRunnable is called twice, so it must return the same non-null object both
        // times for the check to cover the run.
        if (interstitialAd != null && interstitialAd.getPendingRunnable() != null) {
            interstitialAd.getPendingRunnable().run();
        }
    }

    @Override
    protected String getContentName() {
        // Reads "FullAds" until onCreate has polled NativeAdHolder, then "ExpressAd" or
        // "NativeAd".
        return adType;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Queues a show two seconds after each resume; the isFinishing check drops it if the page
        // is closing by then.
        handler3.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    AdDisplayManager.getInstance().show(DonePageInterstitialActivity.this, PendingState.getInstance().getPendingValue());
                }
            }
        }, 2000L);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only for MemoryBoost on Android 8.0 (O) and later; returning true
        // still allows an empty menu.
        if (TextUtils.equals("MemoryBoost", entrance) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getMenuInflater().inflate(R.menu.f, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.vv:
                // Breaks to the final return true, so the item is consumed after disabling
                // AdSwitchSetting.
                AdSwitchSetting.setEnabled(false);
                break;
            // The toolbar up arrow logs and closes this page rather than navigating to a parent
            // activity.
            case android.R.id.home:
                EventLogger.logEvent("DonePage_BackBtn_Clicked");
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared first, so neither the delayed card cleanup nor the delayed ad show runs after
        // the activity is destroyed.
        handler3.removeCallbacksAndMessages(null);
        if (entranceController != null) {
            entranceController.release();
        }
        if (interstitialAd != null) {
            interstitialAd.cancel();
        }
        // Nulling adPresenter makes a later onContentAction close the page instead of using a
        // destroyed presenter.
        if (adPresenter != null) {
            adPresenter.destroy();
            adPresenter = null;
        }
    }

    @Override
    protected void applyToolbarColor() {
        // From KitKat the status bar is translucent and content draws under it, so the toolbar's
        // top padding grows by the status bar height, e.g. 16 px + 24 px = 40 px; the other
        // paddings are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtils.setTranslucentStatusBar(this);
            StatusBarUtils.setStatusBarAlpha(this, 44);
            RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.agi);

            int paddingLeft = toolbar.getPaddingLeft();
            int paddingTop = toolbar.getPaddingTop() + StatusBarUtils.getStatusBarHeight(this);
            int paddingRight = toolbar.getPaddingRight();
            int paddingBottom = toolbar.getPaddingBottom();
            toolbar.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    /**
     * Maps entrance to an InterstitialAdManager placement. Entrances not listed leave the placement
     * unchanged.
     */
    private void logBoostInterstitial() {
        // Called from onCreate only when the interstitial is enabled, before the loader is
        // constructed; entrance must be non-null, since a switch on a null String throws
        // NullPointerException.
        switch (entrance) {
            case "MemoryBoost":
                InterstitialAdManager.getInstance().setPlacement("0_DonePage_TapCleanBoostInt");
                break;
            case "BatterySaver":
                InterstitialAdManager.getInstance().setPlacement("0_DonePage_BatteryBoostInt");
                break;
            case "JunkClean":
                InterstitialAdManager.getInstance().setPlacement("0_DonePage_JunkCleanBoostInt");
                break;
            case "CpuCooler":
                InterstitialAdManager.getInstance().setPlacement("0_DonePage_CoolerBoostInt");
                break;
            case "Security":
                InterstitialAdManager.getInstance().setPlacement("0_DonePage_SecurityBoostInt");
                break;
            case "WifiBoost":
                InterstitialAdManager.getInstance().setPlacement("0_DonePage_WifiBoostInt");
                break;
            case "SpeedTest":
                InterstitialAdManager.getInstance().setPlacement("0_DonePage_WifiTestBoostInt");
                break;
            case "NotificationOrganizer":
                InterstitialAdManager.getInstance().setPlacement("0_DonePage_NotificationBoostInt");
                break;
            case "ScanFile":
                InterstitialAdManager.getInstance().setPlacement("0_DonePage_FileScanBoostInt");
                break;
        }
    }
}

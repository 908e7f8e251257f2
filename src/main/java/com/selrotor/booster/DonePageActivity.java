/*
 * Shows the result page after a task finishes and runs its ad flow around an entrance view.
 * onCreate sets a native ad placement and an interstitial placement from the entrance string. When
 * remote config and PromoteUtil allow it, it builds an interstitial loader. It then takes an
 * express or native ad from NativeAdHolder for an AdPresenter and mounts the entrance view, whose
 * listener drives the rest: the primary action shows the interstitial or plays the animation at
 * once, and the content action hands over to the presenter or closes the page. onResume runs the
 * interstitial's pending runnable, onPostResume queues an AdDisplayManager show two seconds later,
 * and onDestroy releases the entrance, interstitial and presenter.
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
import android.widget.RelativeLayout;

import com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview.EntranceDrawTickView;
import com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview.EntranceFlashCircleView;
import com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview.EntranceHelloRobotView;
import com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview.EntranceLineFireworkView;
import com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview.EntranceStaticView;
import com.bridazo.test.module.donepage.view.CustomGradientView;

public class DonePageActivity extends DonePageActivity4 {

    /**
     * Created while the activity is constructed, so it posts to that thread's looper; used only
     * for the delayed AdDisplayManager call in onPostResume.
     */
    private Handler handler2 = new Handler();

    private FrameLayout adContainer;
    /**
     * Assigned in every branch of the style switch in onCreate, so the listeners registered after
     * it can use it without a null check.
     */
    private EntranceController entranceController;
    /**
     * True when the chosen entrance view animates, false for EntranceStaticView picked because of
     * the remove-animator extra; passed to adPresenter.show in onContentAction.
     */
    private boolean animated;
    /**
     * Stays null when ads are disabled remotely or the main interstitial is off; every later use
     * checks for null first.
     */
    private InterstitialAdController2 interstitialAd;

    /**
     * Null when NativeAdHolder had neither an express nor a native ad; onContentAction then
     * finishes the page instead of showing content.
     */
    private AdPresenter adPresenter;
    /**
     * Starts as "FullAds" and is replaced once onCreate polls an ad kind; getContentName returns this
     * value.
     */
    private String adType = "FullAds";
    /**
     * Set to true only in onContentAction, just before the presenter is shown.
     */
    private boolean contentClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.d0);

        // Only these five entrances get a native placement; any other entrance leaves
        // NativeAdManager2's placement as it was. A switch on a null String throws
        // NullPointerException, so entrance must be non-null here.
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

        // Both checks must pass for an interstitial to be set up; otherwise interstitialAd stays
        // null and onPrimaryAction plays the animation directly.
        if (!RemoteConfig2.getInstance().isAdDisabled() && PromoteUtil.isMainInterstitialEnabled()) {
            // adType has not been updated yet at this point, so content is still "FullAds" even
            // when an express or native ad is polled further down.
            String content = getContentName();

            // Two-step mapping: entrance to an index, then index to a placement. For example
            // "CpuCooler" gives i = 3 and the CoolerBoostInt placement; an entrance not listed
            // keeps i at -1 and sets an empty placement.
            int i = -1;
            switch (entrance){
                case "MemoryBoost": i = 0; break;
                case "BatterySaver": i = 1; break;
                case "JunkClean": i = 2; break;
                case "CpuCooler": i = 3; break;
                case "Security": i = 4; break;
                case "WifiBoost": i = 5; break;
                case "SpeedTest": i = 6; break;
                case "NotificationOrganizer": i = 7; break;
                case "ScanFile": i = 8; break;
            }
            switch (i){
                case -1:
                    InterstitialAdManager.getInstance().setPlacement("");
                    break;
                case 0:
                    InterstitialAdManager.getInstance().setPlacement("0_DonePage_TapCleanBoostInt");
                    break;
                case 1:
                    InterstitialAdManager.getInstance().setPlacement("0_DonePage_BatteryBoostInt");
                    break;
                case 2:
                    InterstitialAdManager.getInstance().setPlacement("0_DonePage_JunkCleanBoostInt");
                    break;
                case 3:
                    InterstitialAdManager.getInstance().setPlacement("0_DonePage_CoolerBoostInt");
                    break;
                case 4:
                    InterstitialAdManager.getInstance().setPlacement("0_DonePage_SecurityBoostInt");
                    break;
                case 5:
                    InterstitialAdManager.getInstance().setPlacement("0_DonePage_WifiBoostInt");
                    break;
                case 6:
                    InterstitialAdManager.getInstance().setPlacement("0_DonePage_WifiTestBoostInt");
                    break;
                case 7:
                    InterstitialAdManager.getInstance().setPlacement("0_DonePage_NotificationBoostInt");
                    break;
                case 8:
                    InterstitialAdManager.getInstance().setPlacement("0_DonePage_FileScanBoostInt");
                    break;
            }

            // Both loaders get the same entrance and content; only the PromoteUtil flag picks which
            // one is built.
            if (PromoteUtil.isOnlyDisplayInWorkProcess()) {
                interstitialAd = new InterstitialAdDisplayer(entrance, content);
            } else {
                interstitialAd = new InterstitialAdController(this, entrance, content);
            }
        }

        // The close button starts fully transparent and unclickable but VISIBLE, so it keeps its
        // place in the layout; it is handed to whichever ad presenter is built below.
        View d0Close = findViewById(R.id.bv);

        d0Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger.logEvent("Btn_DonePage_Close_Clicked");
                finish();
            }
        });
        d0Close.setAlpha(0);
        d0Close.setVisibility(View.VISIBLE);
        d0Close.setClickable(false);

        adContainer = (FrameLayout) findViewById(R.id.uo);
        // An express ad takes priority; the native ad is polled only when no express ad is
        // waiting, so at most one presenter is built.
        ExpressAd ad = NativeAdHolder.getInstance().pollInterstitialAd();
        if (ad != null) {
            adPresenter = new ExpressAdPresenter(this, ad, adContainer, d0Close);
            adPresenter.setListener(new AdPresenter.AdPresenterListener() {
                @Override
                public void onAdShown() {
                    EventLogger.logEvent("Donepage_ad_Viewed");
                }

                @Override
                public void onAdClicked() {
                    DonePageActivity.this.reportFullPageClicked();
                }
            });
            adType = "ExpressAd";
        } else {
            // Fallback path: the presenter also gets entrance, which the express presenter does
            // not.
            NativeAd4 nAd = NativeAdHolder.getInstance().pollNativeAd();
            if (nAd != null) {
                adPresenter = new NativeAdPresenter(this, nAd, adContainer, d0Close, entrance);
                adPresenter.setListener(new AdPresenter.AdPresenterListener() {
                    @Override
                    public void onAdShown() {
                        EventLogger.logEvent("Donepage_ad_Viewed");
                    }

                    @Override
                    public void onAdClicked() {
                        DonePageActivity.this.reportFullPageClicked();
                    }
                });
            }
            // Set in this branch whether or not pollNativeAd returned an ad, so getContentName
            // reports "NativeAd" from here on when no express ad was found.
            adType = "NativeAd";
        }

        // Installing the toolbar as the support action bar routes the up arrow and menu items
        // through onOptionsItemSelected.
        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        toolbar.setTitle(toolbarTitle);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.qm));
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        // VectorDrawableCompat lets the vector back arrow load on API levels without built-in
        // vector drawable support.
        Drawable backArrow = VectorDrawableCompat.create(getResources(), R.drawable.it, null);
        toolbar.setNavigationIcon(backArrow);
        Intent intent = getIntent();
        FrameLayout parent = (FrameLayout) findViewById(R.id.gp);
        // Without the extra it defaults to false and the animated view is used; with it, each
        // branch that reads it swaps in EntranceStaticView and clears animated.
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
                    // Without an interstitial the animation plays at once; otherwise it is
                    // deferred into the runnable passed to show.
                    if (interstitialAd == null) {
                        entranceController.playAnimation();
                    } else {
                        interstitialAd.show(new Runnable() {
                            @Override
                            public void run() {
                                entranceController.playAnimation();
                            }
                        });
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
                        // getContentName here returns the value set after polling, "ExpressAd" or
                        // "NativeAd", unlike the "FullAds" given to the interstitial loader.
                        EventLogger.logEvent("DonePage_Viewed", "Entrance", entrance, "Content", getContentName(), "origin", origin, "IsNetworkConnected", String.valueOf(AdConfigChecker.isNetworkConnected()));
                    }
                }
            }
        });

        // startEntrance waits for a layout pass so the entrance view has a size; the listener
        // removes itself first because global layout fires again on every later layout.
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

        // The layout listener is registered before the view is attached here, so the first layout
        // after attaching triggers it.
        FrameLayout entranceContainer = (FrameLayout) findViewById(R.id.a2j);
        entranceContainer.addView(entranceController.getEntranceView());

        // Preloading starts only once the entrance view is attached; the runnable passed plays the
        // entrance animation, the same work onPrimaryAction defers.
        if (interstitialAd != null) {
            interstitialAd.preload(new Runnable() {
                @Override
                public void run() {
                    entranceController.playAnimation();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; getPendingRunnable is called twice, so it must return the same
        // non-null object both times for the check to cover the run.
        if (interstitialAd != null && interstitialAd.getPendingRunnable() != null) {
            interstitialAd.getPendingRunnable().run();
        }
    }

    @Override
    protected String getContentName() {
        // Reads "FullAds" until onCreate has polled NativeAdHolder, then "ExpressAd" or
        // "NativeAd", so the result depends on when it is called.
        return adType;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Each resume queues another show two seconds later; the isFinishing check drops it if the
        // page is closing by then.
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    AdDisplayManager.getInstance().show(DonePageActivity.this, PendingState.getInstance().getPendingValue());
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
        // Calls cancel on the interstitial and destroys the presenter; nulling adPresenter makes a
        // later onContentAction finish the page instead of using a destroyed presenter.
        super.onDestroy();
        if (entranceController != null) {
            entranceController.release();
        }
        if (interstitialAd != null) {
            interstitialAd.cancel();
        }

        if (adPresenter != null) {
            adPresenter.destroy();
            adPresenter = null;
        }
    }

    @Override
    protected void applyToolbarColor() {
        // From KitKat the status bar is made translucent and content draws under it, so the
        // toolbar's top padding grows by the status bar height, e.g. 16 px + 24 px = 40 px, while
        // the other three paddings are kept.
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

}

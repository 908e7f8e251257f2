/*
 * Shows the done page: a collapsing app bar holds an entrance view with title and subtitle labels,
 * above a RecyclerView of cards that DonePageListManager builds for the inherited entrance value.
 * onCreate sets up the toolbar and picks the entrance controller. For non-pro users with the main
 * interstitial enabled, it also creates an interstitial controller whose preload and show calls
 * receive a runnable that plays the entrance animation. The entrance's content action shrinks the
 * app bar and animates card spacing. The end of the app bar animation sets entranceFinished, which
 * unlocks touches, the pull-down log and the label fade on scroll. onResume prunes invalid cards,
 * onPostResume schedules an ad, and onDestroy releases cards, entrance and interstitial.
 */
package com.selrotor.booster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview.EntranceDrawTickView;
import com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview.EntranceFlashCircleView;
import com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview.EntranceHelloRobotView;
import com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview.EntranceLineFireworkView;
import com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview.EntranceStaticIconView;
import com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview.EntranceStaticView;
import com.bridazo.test.module.donepage.view.CustomGradientView;

public class DonePageActivity3 extends DonePageActivity4 {

    /**
     * Chosen in onCreate; its listener drives the interstitial and the header collapse, and its
     * label views are faded on scroll.
     */
    private EntranceController entranceController;
    private DonePageAdapter adapter;
    /**
     * Null unless the pro and interstitial checks in onCreate pass; each use checks for null
     * first.
     */
    private InterstitialAdController2 entranceAnimator;
    private AppBarLayout appBarLayout;
    private RecyclerView recyclerView;
    private View footerView;
    private SpacingDecoration decoration;
    /**
     * Kept as a field so onDestroy can remove the delayed ad runnable posted in onPostResume.
     */
    private Handler handler5 = new Handler();

    /**
     * Becomes true only when the app bar shrink animation ends and is never reset; it gates touch
     * blocking, the pull-down log and the label fade.
     */
    private boolean entranceFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bm);

        // logBoostInterstitial sets the placement on InterstitialAdManager before the controller
        // exists; isOnlyDisplayInWorkProcess chooses InterstitialAdDisplayer over
        // InterstitialAdController.
        if (!RemoteConfig2.getInstance().isPro() && PromoteUtil.isMainInterstitialEnabled()) {
            logBoostInterstitial();
                entranceAnimator = PromoteUtil.isOnlyDisplayInWorkProcess() ? new InterstitialAdDisplayer(entrance, getContentName()) : new InterstitialAdController(this, entrance, getContentName());
        }

        Toolbar toolbar = findViewById(R.id.b_a);
        toolbar.setTitleTextColor(ContextCompat.getColor(DonePageActivity3.this, R.color.qm));
        toolbar.setTitle(toolbarTitle);
        toolbar.setNavigationIcon(VectorDrawableCompat.create(getResources(), R.drawable.it, null));

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Returning true consumes touches that reach this view while the entrance runs; once
        // entranceFinished is true the listener returns false and normal handling resumes.
        findViewById(R.id.ba5).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !entranceFinished;
            }
        });

        FrameLayout entranceFrame = findViewById(R.id.gp);
        // Defaults to false; when true, branches that check it use EntranceStaticView instead of
        // an animated entrance.
        boolean isRemoveEntrance = getIntent().getBooleanExtra("EXTRA_IS_REMOVE_ENTRANCE_ANIMATOR", false);
        // Each branch sets the toolbar colour and the frame background, either a flat colour or a
        // full-size CustomGradientView, and assigns entranceController, which must be non-null
        // after the switch.
        switch (1) {
            case 1:
            case 5:
                toolbar.setBackgroundColor(ContextCompat.getColor(DonePageActivity3.this, R.color.lm));
                entranceFrame.setBackgroundColor(ContextCompat.getColor(DonePageActivity3.this, R.color.lm));
                if (isRemoveEntrance) {
                    entranceController = new EntranceStaticView(this);
                } else {
                    entranceController = new EntranceDrawTickView(this);
                }

                break;

            case 2:
            case 8:
                toolbar.setBackgroundColor(ContextCompat.getColor(DonePageActivity3.this, R.color.lm));
                entranceFrame.setBackgroundColor(ContextCompat.getColor(DonePageActivity3.this, R.color.lm));
                EntranceStaticIconView entrancView = new EntranceStaticIconView(this);
                entrancView.setModuleIcon(entrance);
                entranceController = entrancView;

                break;

            case 3:
                toolbar.setBackgroundColor(ContextCompat.getColor(DonePageActivity3.this, R.color.mu));
                CustomGradientView gv = new CustomGradientView(this);
                entranceFrame.addView(gv,FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                if (isRemoveEntrance) {
                    entranceController = new EntranceStaticView(this);
                } else {

                    entranceController = new EntranceFlashCircleView(this);
                }

                break;

            case 4:
                toolbar.setBackgroundColor(ContextCompat.getColor(DonePageActivity3.this, R.color.lm));
                entranceFrame.setBackgroundColor(ContextCompat.getColor(DonePageActivity3.this, R.color.lm));
                entranceController = new EntranceHelloRobotView(this);

                break;

            case 7:
                toolbar.setBackgroundColor(ContextCompat.getColor(DonePageActivity3.this, R.color.lm));
                entranceFrame.setBackgroundColor(ContextCompat.getColor(DonePageActivity3.this, R.color.lm));
                entranceController = new EntranceStaticView(this);

                break;

            default:
                toolbar.setBackgroundColor(ContextCompat.getColor(DonePageActivity3.this, R.color.lm));
                entranceFrame.setBackgroundColor(ContextCompat.getColor(DonePageActivity3.this, R.color.lm));
                if (isRemoveEntrance) {
                    entranceController = new EntranceStaticView(this);
                } else {
                    entranceController = new EntranceLineFireworkView(this);
                }

                break;
        }

        // Labels and listener are set before the view is added and laid out, so they are in place
        // when startEntrance runs.
        entranceController.setLabelTitle(title);
        entranceController.setLabelSubtitle(subtitle);
        entranceController.setEntranceListener(new EntranceListener() {
            @Override
            public void onPrimaryAction() {
                // Callbacks can arrive after finish(), for example after the back button, so a
                // finishing activity does nothing.
                if (isFinishing()) {
                    return;
                }

                if (entranceAnimator == null) {
                    entranceController.playAnimation();
                } else {
                    // The play runnable is passed to show, leaving the interstitial controller to
                    // decide when the entrance animation starts.
                    entranceAnimator.show(new Runnable() {
                        @Override
                        public void run() {
                            entranceController.playAnimation();
                        }
                    });
                }
            }

            @Override
            public void onContentAction() {

                if (isFinishing()) {
                    return;
                }
                // Both animations start together; entranceFinished flips when the 275 ms app bar
                // animation ends, while the 375 ms spacing animation is still running.
                animateAppBarHeight();
                animateSpacing();

                EventLogger.logEvent("DonePage_Viewed", "Entrance", entrance, "Content", getContentName(), "origin", origin, "IsNetworkConnected", String.valueOf(NetworkUtils.isNetworkConnected()));
            }
        });

        // Waits for the entrance view's first layout so its size is known, then removes itself so
        // startEntrance runs only once; before Jelly Bean only removeGlobalOnLayoutListener
        // exists.
        entranceController.getEntranceView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            entranceController.getEntranceView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            entranceController.getEntranceView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        if (isFinishing()) {
                            return;
                        }
                        entranceController.startEntrance();
                    }
                }
        );
        ((ViewGroup) findViewById(R.id.a2j)).addView(entranceController.getEntranceView());
        if (entranceAnimator != null) {
            // preload receives the same play runnable as show.
            entranceAnimator.preload(new Runnable() {
                @Override
                public void run() {
                    entranceController.playAnimation();
                }
            });
        }

        appBarLayout = findViewById(R.id.g5);
        recyclerView = findViewById(R.id.a1v);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Tells RecyclerView that adapter changes do not alter its own size, so it need not
        // relayout itself for them.
        recyclerView.setHasFixedSize(true);

        footerView = findViewById(R.id.atk);

        // Removed cards slide left by the full width of their root view, so they leave the screen,
        // with RemoveItemAnimator.Listener attached to the animation.
        RecyclerView.ItemAnimator itemAnimator = new RemoveItemAnimator() {
            @Override
            protected void animateRemoveItem(RecyclerView.ViewHolder viewHolder, int index) {
                ViewCompat.animate(viewHolder.itemView).
                        translationX(-viewHolder.itemView.getRootView().getWidth()).
                        setDuration(getRemoveDuration()).
                        setListener(new RemoveItemAnimator.Listener(viewHolder)).
                        start();
            }
        };

        itemAnimator.setAddDuration(300);
        itemAnimator.setRemoveDuration(300);
        itemAnimator.setMoveDuration(300);
        itemAnimator.setChangeDuration(300);
        recyclerView.setItemAnimator(itemAnimator);

        DonePageListManager manager = DonePageListManager.getInstance();
        // The card list is built once per onCreate for this entrance; later changes go through the
        // adapter.
        adapter = new DonePageAdapter(this, manager.getItemList(this.entrance));

        // animateSpacing later reads and rewrites this decoration's start and end heights.
        decoration = new SpacingDecoration(getResources().getDimensionPixelSize(R.dimen.qc),
                getResources().getDimensionPixelSize(R.dimen.qb), false);

        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Logs DonePage_PullDown at most once: the first scroll callback with dy of zero
                // or more after the entrance finishes removes this listener.
                if (dy >= 0 && entranceFinished) {
                    recyclerView.removeOnScrollListener(this);
                    EventLogger.logEvent("DonePage_PullDown");
                }
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (!entranceFinished) {
                    return;
                }

                // The combined label height sets how far the subtitle slides while fading.
                int entranceHeight = entranceController.getLabelTitleView().getHeight();
                int entranceSubHeight = entranceController.getLabelSubtitleView().getHeight();
                int entranceTotalHeight = entranceHeight + entranceSubHeight;

                int scrollRange = appBarLayout.getTotalScrollRange() - (int) ResourceUtils.getDimensionRes(R.dimen.kb);
                // Worked case: scrollRange 200 and offset -50 give alpha 1 - 1.8 * 50 / 200 =
                // 0.55, so the labels get opacity 0.3025 and scale 0.55; from an offset of about
                // 111, alpha is clamped to 0.
                float alpha = 1 - 1.8f * Math.abs(verticalOffset) / scrollRange;
                if (alpha < 0) {
                    alpha = 0;
                }

                entranceController.getLabelTitleView().setAlpha(alpha * alpha);
                entranceController.getLabelTitleView().setScaleX(alpha);
                entranceController.getLabelTitleView().setScaleY(alpha);

                entranceController.getLabelSubtitleView().setAlpha(alpha * alpha);
                entranceController.getLabelSubtitleView().setScaleX(alpha);
                entranceController.getLabelSubtitleView().setScaleY(alpha);

                int subHeight = getResources().getDimensionPixelSize(R.dimen.qe);
                // Integer division happens before conversion: a total of 81 gives -(81) / 2 = -40,
                // so at alpha 0 the subtitle sits 40 px higher.
                float offsetY = -(entranceTotalHeight + subHeight) / 2;
                entranceController.getLabelSubtitleView().setTranslationY((1 - alpha) * offsetY);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Toolbar elevation is 4 dp only when the app bar is fully collapsed;
                    // setElevation exists from Lollipop on.
                    if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                        toolbar.setElevation(ResourceUtils.dpToPx(4));
                    } else {
                        toolbar.setElevation(0);
                    }
                }
            }
        });

    }

    @Override
    protected String getContentName() {
        // Passed to the interstitial controller and logged as Content in DonePage_Viewed.
        return "CardList";
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first, 300 ms later, pruning cards whose isValid now
        // returns false.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.removeInvalidCards();
            }
        }, 300);

        // A runnable left pending by the interstitial controller is run when the activity returns
        // to the foreground.
        if (entranceAnimator != null && entranceAnimator.getPendingRunnable() != null) {
            entranceAnimator.getPendingRunnable().run();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Two seconds after each resume, if the activity is not finishing, AdDisplayManager is
        // asked to show an ad with the PendingState value; onDestroy cancels it through handler5.
        handler5.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    AdDisplayManager.getInstance().showAd(
                            DonePageActivity3.this,
                            PendingState.getInstance().getPendingValue());
                }
            }
        },2000);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The extra menu appears only for the MemoryBoost entrance on Android O and later;
        // returning true in both paths lets the options menu be shown.
        if (TextUtils.equals(this.entrance,"MemoryBoost") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getMenuInflater().inflate(R.menu.f, menu);
            return true;
        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow finishes the activity directly instead of navigating to a parent.
                EventLogger.logEvent("DonePage_BackBtn_Clicked");
                finish();
                break;
            case R.id.vv:
                // This item turns AdSwitchSetting off; the page stays open.
                AdSwitchSetting.setEnabled(false);

                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending messages first keeps the delayed ad runnable from running after
        // destruction.
        handler5.removeCallbacksAndMessages(null);
        // clearCards releases every card before clearing the list.
        adapter.clearCards();


        if (entranceController != null) {
            entranceController.release();
        }

        if (entranceAnimator != null) {
            entranceAnimator.cancel();
        }
    }

    private void animateAppBarHeight() {
        final ViewGroup.LayoutParams layoutParams = appBarLayout.getLayoutParams();
        final int startHeight = appBarLayout.getHeight();
        final int targetHeight = getResources().getDimensionPixelSize(R.dimen.q7);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(275);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Worked case: a start of 600 px and a target of 200 px at fraction 0.25
                        // give 600 - 400 * 0.25 = 500 px; the layout params are edited in place
                        // and applied by requestLayout.
                        float height = startHeight - (startHeight - targetHeight) * valueAnimator.getAnimatedFraction();
                        layoutParams.height = (int) height;
                        appBarLayout.requestLayout();
                    }
                });
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The only place entranceFinished becomes true, which unlocks touches and scroll
                // handling in onCreate's listeners.
                entranceFinished = true;
            }
        });
        valueAnimator.start();

    }

    private void animateSpacing() {
        final int startHeight = decoration.getStartHeight();
        final int endHeight = decoration.getEndHeight();

        // The value runs from 1 to 0, so at the end offset is 0 and both heights equal endHeight;
        // with start 40 and end 10, the value 0.5 gives offset 15, start height 160 and end height
        // 25.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        valueAnimator.setDuration(375);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        float margin = (startHeight - endHeight) * (float) valueAnimator.getAnimatedValue();
                        int offset = (int) margin;
                        decoration.setStartHeight(endHeight + offset * 10);
                        decoration.setEndHeight(offset + endHeight);
                        // RecyclerView caches decoration offsets until invalidateItemDecorations
                        // forces them to be measured again.
                        recyclerView.invalidateItemDecorations();
                    }
                });
            }
        });
        valueAnimator.start();
    }

    @Override
    protected void applyToolbarColor() {
        // From KitKat the status bar is translucent and content draws beneath it, so the toolbar
        // container gets extra top padding equal to the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtils.setTranslucentStatusBar(this);
            StatusBarUtils.setStatusBarAlpha(this, 0x2c);

            FrameLayout tool = (FrameLayout)findViewById(R.id.b_d);
            tool.setPadding(tool.getPaddingLeft(), tool.getPaddingTop()+ StatusBarUtils.getStatusBarHeight(this),tool.getPaddingRight(),tool.getPaddingBottom());
        }
    }
    /**
     * Sets the interstitial placement for known entrance values and leaves it unchanged for
     * others; a null entrance throws NullPointerException, as switching on a null String does.
     */
    private void logBoostInterstitial (){

        switch (entrance){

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
            default:
                break;

        }


    }

}

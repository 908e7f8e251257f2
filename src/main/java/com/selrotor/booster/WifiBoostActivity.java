/*
 * Shows the apps passed in through the intent as a checkable list, then sends the chosen ones to
 * AppMemoryManager for cleaning and opens a promotion page with the result. onCreate fills the
 * header texts and starts an intro animation that recolors the app bar and shrinks it from screen
 * height. Only when that animation ends is the list built and the boost button shown. Pressing the
 * button collects the selected children of the single group item, slides the visible rows off to
 * the left and starts the clean. The result page opens once the last row has slid away and the
 * activity is resumed, in whichever order those two happen.
 */
package com.selrotor.booster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.bridazo.test.module.wifi.wifiboost.detail.WifiBoostItemData;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WifiBoostActivity extends BoosterBaseActivity {

    private static final int[] BOOST_STEPS = {1, 3, 5, 7};
    /**
     * Main-thread handler that defers the intro animation and the list setup; onDestroy empties
     * its queue so no posted runnable runs after destruction.
     */
    private Handler handler = new Handler();

    private RecyclerView recyclerView;
    private AppBarLayout appBarLayout;
    private RelativeLayout contentLayout;
    private RelativeLayout emptyLayout;
    private ImageView headerImage;
    private TextView titleText;
    private TextView subtitleText;
    private TextView countText;
    private TextView detailText;
    private Button boostButton;
    private Toolbar toolbar;

    private ItemAdapter2 adapter;
    /**
     * The one group item that owns every child row. It is assigned only in setupRecyclerView, and
     * startBoost relies on that because the button stays hidden and unclickable until then.
     */
    private WifiBoostGroupItem rootItem;
    private ArrayList<WifiBoostItemData> wifiItems;
    /**
     * Memory entries of the children selected when the boost ran. Its size is the app count passed
     * to showResult.
     */
    private final List<HSAppMemory> appMemories = new ArrayList<>();

    /**
     * Count shown in the title and result text when the content type is 0; it stays 0 in the other
     * branch.
     */
    private int randomCount;
    /**
     * resumed follows onResume/onPause and animationFinished is set when the last row's slide-out
     * ends. showResult runs from whichever of the two events comes second.
     */
    private boolean resumed;
    private boolean animationFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx);
        getWindow().setBackgroundDrawable(null);

        appBarLayout = (AppBarLayout) findViewById(R.id.g5);
        titleText = (TextView) findViewById(R.id.m4);
        subtitleText = (TextView) findViewById(R.id.m3);
        contentLayout = (RelativeLayout) findViewById(R.id.a9s);
        // The content, the empty state, the header image and the button all start hidden. The
        // intro animation and setupRecyclerView reveal them.
        contentLayout.setVisibility(View.INVISIBLE);
        countText = (TextView) findViewById(R.id.ep);
        detailText = (TextView) findViewById(R.id.eo);
        emptyLayout = (RelativeLayout) findViewById(R.id.a9r);
        emptyLayout.setVisibility(View.INVISIBLE);
        recyclerView = (RecyclerView) findViewById(R.id.atm);
        boostButton = (Button) findViewById(R.id.m2);
        boostButton.setVisibility(View.GONE);
        boostButton.setClickable(false);
        headerImage = (ImageView) findViewById(R.id.bd8);
        headerImage.setVisibility(View.INVISIBLE);

        Drawable drawable = VectorDrawableCompat.create(getResources(), R.drawable.a3t, null);
        if (drawable != null) {
            // Tints the header art white at ARGB alpha 0x26, about 15% opacity.
            drawable = ResourceUtils.tintDrawable(drawable, ColorStateList.valueOf(Color.parseColor("#26FFFFFF")));
            headerImage.setImageDrawable(drawable);
        }

        toolbar = (Toolbar) findViewById(R.id.b_a);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.qm));
        toolbar.setTitle(R.string.aj0);
        // If the vector cannot be created, the toolbar gets a null navigation icon.
        drawable = VectorDrawableCompat.create(getResources(), R.drawable.ir, null);
        if (drawable != null) {
            drawable.setColorFilter(ContextCompat.getColor(this, R.color.qm), PorterDuff.Mode.SRC_ATOP);
        }
        toolbar.setNavigationIcon(drawable);
        setSupportActionBar(toolbar);
        // Valid only after setSupportActionBar above. The home arrow it shows is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fade and lift the header content as the app bar collapses
                float alpha = (1f - Math.abs((float) verticalOffset) * 1.8f / (float) (appBarLayout.getTotalScrollRange() - ResourceUtils.getDimensionRes(R.dimen.kb)));
                // Example: with a scroll range of 600 px and dimen kb of 100 px, an offset of -100
                // gives 1 - 180/500 = 0.64. Past about -278 the result goes negative and is
                // clamped to 0, so the header is fully faded well before the bar fully collapses.
                if (alpha < 0f) {
                    alpha = 0f;
                }
                if (alpha >= 0) {
                    contentLayout.setAlpha(alpha);
                    // Lifts the layout by up to half its height as alpha falls. At alpha 0.64, a
                    // 200 px layout moves up 200 * 0.36 / 2 = 36 px.
                    contentLayout.setTranslationY(-(contentLayout.getHeight() * (1f - alpha) / 2));

                    emptyLayout.setAlpha(alpha);
                    emptyLayout.setTranslationY(-(emptyLayout.getHeight() * (1f - alpha) / 2));

                    headerImage.setAlpha(alpha);
                }
                // setElevation exists only from Lollipop on. The toolbar gets its 4 dp shadow only
                // when the bar is fully collapsed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                        toolbar.setElevation(ResourceUtils.dpToPx(4));
                    } else {
                        toolbar.setElevation(0);
                    }
                }
            }
        });
        // The caller must supply this list, because both branches below read its size.
        wifiItems = getIntent().getParcelableArrayListExtra("EXTRA_WIFI_BOOST_ITEM_DATA_LIST");

        // The content type is re-read in startIntroAnimation and showResult rather than stored.
        // All three reads must agree for the revealed layout and the texts to match.
        if (RemoteConfig.getInt(0, new String[]{"Application", "Modules", "WiFiBoost", "ContentType"}) == 0) {
            // Picks the number shown in the title. With 8 items it is 1 to 5; with 3 items it is 1
            // to 3; with 0 or 1 items it is 1.
            if (wifiItems.size() > 5) {
                randomCount = new Random().nextInt(5) + 1;
            } else {
                if (wifiItems.size() > 1) {
                    randomCount = new Random().nextInt(wifiItems.size()) + 1;
                } else {
                    randomCount = 1;
                }
            }
            titleText.setText(getResources().getString(R.string.aiu, randomCount));
            // The subtitle counts all passed-in items, while the title uses the random count.
            subtitleText.setText(getResources().getQuantityString(R.plurals.a_, wifiItems.size(), wifiItems.size()));
        } else {
            // In the other content type, only the empty layout's texts are filled.
            countText.setText(getResources().getQuantityString(R.plurals.aa, wifiItems.size(), wifiItems.size()));
            detailText.setText(getResources().getQuantityText(R.plurals.a9, wifiItems.size()));
        }
        // The listener is attached now, but clicks cannot reach it until setupRecyclerView makes
        // the button visible and clickable.
        boostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.trackEvent("WiFiBoost_BtnBoost_Clicked");
                startBoost();
            }
        });

        startIntroAnimation();

        // Preloads under the same placement name that showResult later passes to
        // startPromoteActivity.
        PromoteUtil.preLoadAd("WifiBoost");

        EventTracker.trackEvent("WiFiBoost_PageDetails_Viewed");
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;

        // Covers a slide-out that ended while the activity was paused: the result opens when the
        // user returns.
        if (animationFinished) {
            showResult(appMemories.size());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        resumed = false;
    }

    @Override
    protected void onDestroy() {
        // Drops every pending runnable before teardown so none touches destroyed views.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Finishes on the up arrow but still falls through to the superclass call.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void applyToolbarColor() {
        // The status bar starts at the theme color, which is also the intro animation's starting
        // color.
        StatusBarUtils.setStatusBarColor(this, ThemeUtils.getThemeColor());
    }

    private void startIntroAnimation() {
        // Posting runs the animation on a later main-thread turn, after onCreate has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The same params object is mutated on every frame of shrinkAnim, then re-laid
                // out.
                final ViewGroup.LayoutParams params = appBarLayout.getLayoutParams();
                // Over 275 ms, blends from the theme color to color qz and applies each frame to
                // the app bar, the toolbar and the status bar.
                final ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), ThemeUtils.getThemeColor(), ContextCompat.getColor(WifiBoostActivity.this, R.color.qz));
                colorAnim.setDuration(275L);
                colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        int color = (int) animator.getAnimatedValue();
                        appBarLayout.setBackgroundColor(color);
                        toolbar.setBackgroundColor(color);
                        StatusBarUtils.setStatusBarColor(WifiBoostActivity.this, color);

                    }
                });
                // The app bar starts as tall as the screen and shrinks to dimen u4 over the same
                // 275 ms.
                final ValueAnimator shrinkAnim = ValueAnimator.ofInt(ResourceUtils.getScreenHeight(), getResources().getDimensionPixelOffset(R.dimen.u4));
                shrinkAnim.setDuration(275L);
                shrinkAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        params.height = (Integer) animator.getAnimatedValue();
                        appBarLayout.requestLayout();
                    }
                });

                // A 125 ms delay plus 150 ms of running ends at 275 ms, together with the other
                // two animators.
                ValueAnimator alphaAnim = ValueAnimator.ofFloat(0f, 1f);
                alphaAnim.setStartDelay(125L);
                alphaAnim.setDuration(150L);
                alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float percent = (float) valueAnimator.getAnimatedValue();
                        contentLayout.setAlpha(percent);
                        emptyLayout.setAlpha(percent);
                        headerImage.setAlpha(percent);
                    }
                });

                AnimatorSet set = new AnimatorSet();
                // All three animators start together, and the set's linear interpolator applies to
                // each of them.
                set.play(colorAnim).with(shrinkAnim).with(alphaAnim);
                set.setInterpolator(new LinearInterpolator());
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // The views are made visible only here, so nothing shows before the set
                        // starts.
                        if (RemoteConfig.getInt(0, new String[]{"Application", "Modules", "WiFiBoost", "ContentType"}) == 0) {
                            contentLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        headerImage.setVisibility(View.VISIBLE);
                    }
                });

                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Posting moves the list build out of the animator callback into a later
                        // main-thread turn.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setupRecyclerView();
                            }
                        });
                    }
                });
                set.start();
            }
        });
    }

    private void setupRecyclerView() {
        boostButton.setVisibility(View.VISIBLE);
        boostButton.setClickable(true);

        // The flag is true when no child is selected, so the button is clickable only while at
        // least one app is checked.
        rootItem = new WifiBoostGroupItem(new WifiBoostGroupItem.SelectionListener() {
            @Override
            public void onSelectionChanged(boolean enable) {
                boostButton.setClickable(!enable);
            }
        });
        // Each child is linked both ways; setHeader must run before any checkbox click, because
        // the child's click calls its parent group.
        for (WifiBoostItemData data : wifiItems) {
            WifiBoostChildItem item = new WifiBoostChildItem(data);
            rootItem.addChild(item);
            item.setHeader(rootItem);
        }
        ArrayList<WifiBoostGroupItem> rootItems = new ArrayList<>();
        rootItems.add(rootItem);
        adapter = new ItemAdapter2(rootItems);
        // Rows animate in over 75 * 5 = 375 ms while scrolling.
        adapter.setAnimationDuration(75 * 5).setAnimationOnScrolling(true).setAnimationInterpolator(new EaseInterpolator());
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // The first touch switches off scroll animation. Returning false still lets the list
        // handle the touch.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                adapter.setAnimationOnScrolling(false);
                return false;
            }
        });
    }

    private void startBoost() {
        // Blocks a second press, relabels the button and consumes every touch on the list, so rows
        // cannot scroll while they slide away.
        boostButton.setClickable(false);
        boostButton.setText(R.string.air);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // Cleared first so the list holds only the current selection.
        appMemories.clear();

        for (WifiBoostChildItem childItem : rootItem.getSubItems()) {
            if (childItem.isSelected()) {
                appMemories.add(childItem.getItemData().getMemory());
            }
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
            // Slide the visible rows out to the left one after another
            for (int i = firstPosition; i <= lastPosition; i++) {
                final View itemView = recyclerView.findViewHolderForAdapterPosition(i).itemView;
                ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                animator.setDuration(200);
                // The delay uses the adapter position, not the offset from the first visible row.
                // With rows 0 to 3 visible, row 3 starts at 300 ms and ends at 500 ms.
                animator.setStartDelay(100 * i);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float percent = (float) valueAnimator.getAnimatedValue();
                        // Moves the row from 0 to its full width leftward, taking it off screen.
                        itemView.setTranslationX(-percent * itemView.getWidth());
                    }
                });
                // Only the last visible row reports the end. It has the longest delay and the same
                // duration, so it finishes last.
                if (i == lastPosition) {
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animationFinished = true;
                            // While paused, the result waits for onResume instead.
                            if (resumed) {
                                showResult(appMemories.size());
                            }
                        }
                    });
                }
                animator.start();
            }
        }

        // The clean starts straight away, alongside the row animations. showResult does not wait
        // for it, and only a success has any effect here.
        AppMemoryManager.getInstance().startClean(appMemories, new AppMemoryManager.MemoryCallback() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onProgressUpdated(int completeCount, int totalCount, HSAppMemory memory) {
            }

            @Override
            public void onSucceeded(List<HSAppMemory> appMemory, long accessSize) {
                // Both session flags make WifiBoostCard.isValid return false for the rest of the
                // session.
                MemoryBoostProvider.setMemoryCleanValidInCurrentSession(true);
                MemoryBoostProvider.setMemoryRealCleanInCurrentSession(true);
                MemoryBoostProvider.setMemoryRealCleanTime();

                EventTracker.trackEvent("WiFiBoost_BoostSuccessful");
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
            }
        });
    }

    private void showResult(int appCount) {
        String tvText;
        // Reads the same content type as onCreate so the result text matches the header that was
        // shown.
        if (RemoteConfig.getInt(0, new String[]{"Application", "Modules", "WiFiBoost", "ContentType"}) == 0) {
            tvText = getResources().getString(R.string.aiv, randomCount);
        } else {
            tvText = getString(R.string.a0o);
        }
        // The plural form is chosen by appCount, so 3 selected apps picks the form for 3.
        String pvName = getResources().getQuantityString(R.plurals.ab, appCount, appCount);
        PromoteUtil.startPromoteActivity(this, "WifiBoost", getString(R.string.aj0), tvText, pvName);
        
        // Finishing removes this screen, so backing out of the promotion page does not return
        // here.
        finish();
    }
}

/*
 * Hosts a two-page ViewPager holding a junk-notification fragment and a private-message fragment,
 * and the order of the two pages comes from JunkDataRepository settings. junkTabIndex and
 * privateTabIndex map each content type to a page position. They are swapped before initViews so
 * that fragment lookup, tab views, click handlers and the adapter all agree. Page-change callbacks
 * recolor the tab titles, move the indicator and clear the selected page's badge, with "seen"
 * writes run on a background executor. A settings guide, either an animated circle with text or a
 * full-layout prompt, is gated by a flag in inter-process preferences. Public methods let other
 * code refresh badges, toggle the guide overlay and show the settings icon.
 */
package com.selrotor.booster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridazo.test.module.notificationcenter.homepage.view.SettingGuideAnimView;
import com.bridazo.test.view.LottieView;

public class NotificationOrganizerActivity extends BoosterBaseActivity {

    private ViewPager viewPager;
    /**
     * When true, the private page opens first, the settings icon is hidden while the private page
     * is selected, and the setting-guide prompt fades with page drags.
     */
    public boolean guidePageMode;


    /**
     * Page positions of each content type; they default to junk on page 0 and are swapped in
     * onCreate when the private page leads.
     */
    public int junkTabIndex = 0;
    public int privateTabIndex = 1;
    private boolean junkFirst = true;

    /**
     * Last page position seen by onPageScrolled; it tells a drag that continues from the same page
     * apart from a new one.
     */
    private int currentPage;
    private View tabIndicator;
    private TextView junkTabTitle;
    private TextView privateTabTitle;
    private ImageView settingsIcon;
    private RelativeLayout settingGuideLayout;
    private TextView settingGuideText;
    private SettingGuideAnimView settingGuideView;
    private TextView junkBadge;
    private TextView privateBadge;
    private NotificationOrganizerFragment junkFragment;
    private PrivateMessageFragment privateFragment;
    private View guideOverlay;
    /**
     * Cached copy of the persisted "prompt shown" flag; onPageScrolledGuide sets it so the prompt
     * is persisted and logged at most once per activity.
     */
    private boolean settingGuidePromptShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Private leads only when the junk flag is false and the private flag is true; both true
        // or both false fall back to junk first (e.g. true/true gives junkFirst = true).
        boolean junkFirstConfig = JunkDataRepository.isJunkFirst();
        boolean privateFirstConfig = JunkDataRepository.isPrivateFirst();
        if (!junkFirstConfig && privateFirstConfig) {
            junkFirst = false;
        } else if (junkFirstConfig && !privateFirstConfig) {
            junkFirst = true;
        } else {
            junkFirst = true;
        }
        if ( TextUtils.equals("", "guidepage") && !JunkDataRepository.isPrivateFirst() && !JunkDataRepository.isSettingGuideShown()) {
            guidePageMode = true;
        }
        // Same preference file and key as showSettingGuideOnce and onPageScrolledGuide, read once
        // here.
        settingGuidePromptShown = InterProcessPreferences.create(
                AppContextHolder.getAppContext(), "optimizer_notification_center_activity").getBoolean("PREF_KEY_HAS_SETTING_GUIDE_PROMPT_SHOWED", false
        );
        setContentView(R.layout.cs);
        // Must precede initViews, which builds the FragmentPagerAdapter tags and tab click
        // handlers from these indices.
        if (!junkFirst) {
            junkTabIndex = 1;
            privateTabIndex = 0;
        }
        initViews();
        // Outside guide mode the guide is this timed circle animation; guide mode uses the
        // drag-driven prompt layout instead.
        if (JunkDataRepository.shouldShowSettingGuide() && !guidePageMode) {
            startSettingGuideAnimation();
        }
        JunkDataRepository.setGuideHandled(false);

    }

    /**
     * Places the guide circle on the settings icon and plays it 2.5 s later, with the text fading
     * in over a further 400 ms after a 400 ms delay, so it is fully shown about 3.3 s after this
     * call.
     */
    private void startSettingGuideAnimation() {

        settingGuideView.setCircleCenterY(getResources().getDimension(R.dimen.kb)
                / 2);
        // Posted because settingsIcon has no left or width until its first layout pass; the X
        // center is its left edge plus half its width.
        settingsIcon.post(new Runnable() {
                              @Override
                              public void run() {
                                  settingGuideView.setCircleCenterX(settingsIcon.getLeft()
                                          + settingsIcon.getWidth() / 2);
                              }
                          }
        );

        final ValueAnimator fadeAnimator = ObjectAnimator.ofFloat(settingGuideText,
                "alpha", 0f, 1f);
        fadeAnimator.setDuration(400L);
        fadeAnimator.setStartDelay(400L);
        // The text is made visible only when the fade starts, so it stays hidden during the 400 ms
        // start delay.
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
                                     @Override
                                     public void onAnimationStart(Animator animation) {
                                         settingGuideText.setVisibility(View.VISIBLE);
                                     }
                                 }
        );

        settingGuideView.postDelayed(new Runnable() {
                                         @Override
                                         public void run() {
                                             settingGuideView.playAnimation();
                                             fadeAnimator.start();
                                             // The logged tab is read when the animation plays,
                                             // not when it was scheduled.
                                             if (viewPager.getCurrentItem() == junkTabIndex) {
                                                 EventLogger.logEvent("NotiOrganizer_SettingGuideAnim_Viewed",
                                                         "Tab", "JunkNotification");
                                             } else {
                                                 EventLogger.logEvent("NotiOrganizer_SettingGuideAnim_Viewed",
                                                         "Tab", "PrivateMessage");
                                             }

                                         }
                                     }, 2500
        );

    }

    /**
     * Order matters: the page listener uses settingsIcon and the guide views, which are assigned
     * further down, and showInitialPage runs last so any page change it triggers finds them set.
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.b_a);
        toolbar.setNavigationIcon(VectorDrawableCompat.create(getResources(), R.drawable.lf, null));
        setSupportActionBar(toolbar);

        viewPager = (ViewPager) findViewById(R.id.akc);

        // FragmentPagerAdapter tags its fragments "android:switcher:<pagerId>:<itemId>" (item id =
        // position by default), so after recreation the restored instances are reused instead of
        // new duplicates.
        junkFragment = (NotificationOrganizerFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.akc + ":" + junkTabIndex);
        if (junkFragment == null) {
            junkFragment = new NotificationOrganizerFragment();
        }
        privateFragment = (PrivateMessageFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.akc + ":" + privateTabIndex);
        if (privateFragment == null) {
            privateFragment = new PrivateMessageFragment();
        }

        tabIndicator = findViewById(R.id.vx);

        final LottieView lottieView = (LottieView) findViewById(R.id.afb);
        final FrameLayout loadingContainer = (FrameLayout) findViewById(R.id.afa);
        // Runs after the Lottie view is attached. One second after playback starts, the loading
        // overlay fades out over 150 ms and stops taking clicks or focus.
        lottieView.post(new Runnable() {
            @Override
            public void run() {
                lottieView.setLottiePath("lottie/noti_center_loading.json");
                lottieView.play();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingContainer.animate().alpha(0).setDuration(150).start();
                        loadingContainer.setClickable(false);
                        loadingContainer.setFocusable(false);
                    }
                }, 1000);
            }
        });


        RelativeLayout leftTab;
        RelativeLayout rightTab;

        // Junk first: containers q5/q9 with titles q3/q7 and badges q4/q8 serve junk/private.
        // Otherwise the roles swap, so each container still opens the page its title names.
        if (junkFirst) {
            junkTabTitle = (TextView) findViewById(R.id.q3);
            privateTabTitle = (TextView) findViewById(R.id.q7);
            leftTab = (RelativeLayout) findViewById(R.id.q5);
            rightTab = (RelativeLayout) findViewById(R.id.q9);


            junkBadge = (TextView) findViewById(R.id.q4);
            privateBadge = (TextView) findViewById(R.id.q8);

        } else {
            junkTabTitle = (TextView) findViewById(R.id.q7);
            privateTabTitle = (TextView) findViewById(R.id.q3);
            leftTab = (RelativeLayout) findViewById(R.id.q9);
            rightTab = (RelativeLayout) findViewById(R.id.q5);

            junkBadge = (TextView) findViewById(R.id.q8);
            privateBadge = (TextView) findViewById(R.id.q4);

            // Titles are set explicitly because the title views have swapped roles. The private
            // title and indicator get color lj because the private page is shown first.
            junkTabTitle.setText(R.string.yr);
            privateTabTitle.setText(R.string.yx);

            privateTabTitle.setTextColor(ContextCompat.getColor(NotificationOrganizerActivity.this, R.color.lj));
            this.tabIndicator.setBackgroundColor(ContextCompat.getColor(NotificationOrganizerActivity.this, R.color.lj));
        }
        leftTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(junkTabIndex);
            }
        });
        rightTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(privateTabIndex);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While dragging away from the current page, the indicator follows at half the
                // pixel offset because it spans half of two pages. For example, a 400 px drag
                // moves it 200 px (integer division).
                if (currentPage == position && positionOffset != 0) {
                    tabIndicator.setTranslationX(positionOffsetPixels / 2);
                } else {
                    currentPage = position;
                }

                // Lets the guide prompt fade with the same drag.
                onPageScrolledGuide(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // The selected junk title and indicator use l7, the selected private ones use lj,
                // and the unselected title uses co. The settings icon is hidden on the private
                // page only in guide mode.
                if (position == junkTabIndex) {
                    privateTabTitle.setTextColor(ContextCompat.getColor(NotificationOrganizerActivity.this, R.color.co));
                    junkTabTitle.setTextColor(ContextCompat.getColor(NotificationOrganizerActivity.this, R.color.l7));
                    tabIndicator.setBackgroundColor(ContextCompat.getColor(NotificationOrganizerActivity.this, R.color.l7));
                    settingsIcon.setVisibility(View.VISIBLE);
                } else {
                    junkTabTitle.setTextColor(ContextCompat.getColor(NotificationOrganizerActivity.this, R.color.co));
                    privateTabTitle.setTextColor(ContextCompat.getColor(NotificationOrganizerActivity.this, R.color.lj));
                    tabIndicator.setBackgroundColor(ContextCompat.getColor(NotificationOrganizerActivity.this, R.color.lj));
                    if (guidePageMode) {
                        settingsIcon.setVisibility(View.GONE);
                    }
                }
                // The snap position depends on the page, not the content: page 1 sits half a
                // screen width over.
                if (position == 1) {
                    tabIndicator.setTranslationX(ResourceUtils.getScreenWidth() / 2);
                } else {
                    tabIndicator.setTranslationX(0);
                }
                // resetBadge marks the selected page's content seen and hides its badge, and runs
                // only when some badge is showing.
                if (junkBadge.getVisibility() == View.VISIBLE
                        || privateBadge.getVisibility() == View.VISIBLE) {
                    resetBadge(position);
                }
                // In guide mode, reaching the junk page marks junk seen even when no badge was
                // visible.
                if (guidePageMode && position == junkTabIndex) {
                    ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            JunkDataRepository.setJunkSeen(1);
                        }
                    });
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Position-to-fragment mapping mirrors the index swap in onCreate; with junkFirst false,
        // page 0 is the private fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return junkFirst ? (position == 0 ? junkFragment : privateFragment) : (position == 0 ? privateFragment : junkFragment);
            }

            @Override
            public int getCount() {
                return 2;
            }

        });
        // A tap opens NotificationSettingsActivity and hides the guide layout, text and circle
        // together, whichever one is showing.
        settingsIcon = (ImageView) findViewById(R.id.b0p);
        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingsIntent = new Intent(NotificationOrganizerActivity.this, NotificationSettingsActivity.class);
                startActivity(settingsIntent);
                settingGuideLayout.setVisibility(View.GONE);
                settingGuideText.setVisibility(View.GONE);
                settingGuideView.setVisibility(View.GONE);
                if (viewPager.getCurrentItem() == junkTabIndex) {
                    EventLogger.logEvent("NotiOrganizer_SettingIcon_Clicked",
                            "Tab", "JunkNotification");
                } else {
                    EventLogger.logEvent("NotiOrganizer_SettingIcon_Clicked",
                            "Tab", "PrivateMessage");
                }
            }
        });
        settingGuideText = (TextView) findViewById(R.id.b7a);
        settingGuideView = (SettingGuideAnimView) findViewById(R.id.b0t);
        settingGuideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingGuideView.setVisibility(View.GONE);
                settingGuideText.setVisibility(View.GONE);
            }
        });
        settingGuideLayout = (RelativeLayout) findViewById(R.id.aj0);
        // Any touch on the prompt dismisses it, and returning true consumes the event.
        settingGuideLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                settingGuideLayout.setVisibility(View.GONE);
                return true;
            }
        });

        guideOverlay = findViewById(R.id.a_0);
        guideOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay closes only when junkFragment.hideHint() reports true.
                if (junkFragment.hideHint()) {
                    guideOverlay.setVisibility(View.GONE);
                }
            }
        });

        showInitialPage();
    }

    /**
     * The extra selects junk only for the exact junk value; any other non-empty string, e.g. "x",
     * opens the private page. Without the extra, guide mode opens private with no badge reset, and
     * otherwise page 0 opens, whichever content leads.
     */
    private void showInitialPage() {
        if (!TextUtils.isEmpty(getIntent().getStringExtra("EXTRA_KEY_FIRST_PAGE"))) {
            int selectedIndex = junkTabIndex;
            if (!TextUtils.equals(getIntent().getStringExtra("EXTRA_KEY_FIRST_PAGE"),
                    "EXTRA_VALUE_FIRST_PAGE_JUNK_NOTIFICATION")) {
                selectedIndex = privateTabIndex;
            }
            viewPager.setCurrentItem(selectedIndex);
            resetBadge(selectedIndex);
        } else if (guidePageMode){
            viewPager.setCurrentItem(privateTabIndex);
            settingsIcon.setVisibility(View.GONE);
        } else {
            viewPager.setCurrentItem(0);
            resetBadge(0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle = false;
        // The toolbar home arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handle = true;
        } else {
            handle = super.onOptionsItemSelected(item);
        }
        return handle;
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * The position is a page position. If that page is on screen, its badge is cleared; otherwise
     * the badge shows the repository count. Guide mode skips badges entirely.
     */
    public void refreshTabBadge(int position) {
        if (!guidePageMode){
            if (position == viewPager.getCurrentItem()) {
                resetBadge(position);
            } else if (position == junkTabIndex) {
                updateJunkBadge(JunkDataRepository.getJunkCount());
            } else if (position == privateTabIndex) {
                updatePrivateBadge(JunkDataRepository.getPrivateCount());
            }
        }
    }

    /**
     * Any position other than junkTabIndex is treated as the private page. The repository write
     * runs off the main thread while the badge hides at once.
     */
    private void resetBadge(int position) {
        if (position == junkTabIndex) {
            ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    JunkDataRepository.setJunkSeen(1);
                }
            });
            updateJunkBadge(0);
        } else {
            ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    JunkDataRepository.setPrivateSeen(1);
                }
            });
            updatePrivateBadge(0);
        }
    }

    /**
     * Zero or negative counts hide the badge; NotificationUtils formats positive counts.
     */
    private void updateJunkBadge(int count) {
        if (count <= 0) {
            junkBadge.setVisibility(View.GONE);
        } else {
            junkBadge.setVisibility(View.VISIBLE);
            junkBadge.setText(NotificationUtils.formatBadgeCount(count));
        }
    }

    private void updatePrivateBadge(int count) {
        if (count <= 0) {
            privateBadge.setVisibility(View.GONE);
        } else {
            privateBadge.setVisibility(View.VISIBLE);
            privateBadge.setText(NotificationUtils.formatBadgeCount(count));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the same indicator offset rule as onPageSelected when the activity returns to
        // the front.
        if (null != viewPager) {
            if (viewPager.getCurrentItem() == 1) {
                tabIndicator.setTranslationX(ResourceUtils.getScreenWidth() / 2);
            } else {
                tabIndicator.setTranslationX(0);
            }
        }
        // The repository's paused flag mirrors whether this activity is in the foreground; onPause
        // sets it back to true.
        JunkDataRepository.setPaused(false);

    }

    @Override
    protected void onPause() {
        super.onPause();
        JunkDataRepository.setPaused(true);

    }

    /**
     * Reads the flag fresh instead of using the cached field, and persists true before the 150 ms
     * fade-in, so repeat calls do nothing. It always logs the private tab.
     */
    public void showSettingGuideOnce() {
        boolean promptShown = InterProcessPreferences.create(
                AppContextHolder.getAppContext(), "optimizer_notification_center_activity").getBoolean("PREF_KEY_HAS_SETTING_GUIDE_PROMPT_SHOWED", false
        );
        if (!promptShown) {
            InterProcessPreferences.create(
                    AppContextHolder.getAppContext(), "optimizer_notification_center_activity").putBoolean("PREF_KEY_HAS_SETTING_GUIDE_PROMPT_SHOWED", true
            );
            settingGuideLayout.setVisibility(View.VISIBLE);
            settingGuideLayout.setAlpha(0f);
            settingGuideLayout.animate().alpha(1f).setDuration(150).start();
            EventLogger.logEvent("NotiOrganizer_SettingGuideAnim_Viewed", "Tab", "PrivateMessage");
        }
    }

    /**
     * Active only in guide mode before the prompt has been recorded. Alpha falls with the drag
     * (offset 0.3 gives 0.7). Reaching the junk page persists the flag, which stops further
     * updates, and settling exactly on the private page hides the prompt.
     */
    private void onPageScrolledGuide(int position, float positionOffset) {
        if (!settingGuidePromptShown && guidePageMode) {
            settingGuideLayout.setVisibility(View.VISIBLE);
            settingGuideLayout.setAlpha(1f - positionOffset);

            if (currentPage == junkTabIndex) {
                InterProcessPreferences.create(
                        AppContextHolder.getAppContext(), "optimizer_notification_center_activity").putBoolean("PREF_KEY_HAS_SETTING_GUIDE_PROMPT_SHOWED", true
                );
                settingGuidePromptShown = true;
                EventLogger.logEvent("NotiOrganizer_SettingGuideAnim_Viewed", "Tab", "JunkNotification");
            } else if (position == privateTabIndex && positionOffset == 0f){
                settingGuideLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes a View visibility constant for the overlay that junkFragment.hideHint() can dismiss.
     */
    public void setGuideOverlayVisibility(int visibility) {
        guideOverlay.setVisibility(visibility);
    }

    public void refreshJunkFragment() {
        junkFragment.refreshData();
    }

    public void showSettingIcon() {
        settingsIcon.setVisibility(View.VISIBLE);
    }
}

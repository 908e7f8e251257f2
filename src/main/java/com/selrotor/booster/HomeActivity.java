/*
 * Runs the app's main screen: a side drawer list, a toolbar with a game-center entry and a lock
 * icon, and a non-swipeable pager that holds one page, or three pages with bottom tabs when a
 * remote-config flag read at the start of onCreate is set. Intents from onCreate and onNewIntent
 * go first through handleDonePageIntent and then handleJumpIntent, which remove the extras they
 * use and start the requested feature screens. The lifecycle methods register a remote-config
 * listener, a close observer, a screen-on monitor, ad placements and a delayed launcher-shortcut
 * request, and onDestroy unregisters them. Back presses return to page one, then close the drawer,
 * and otherwise run a two-press exit with questionnaire and placement checks.
 */
package com.selrotor.booster;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talsaria.nativegamecenter.libnativegamecenter.GameListActivity;
import com.bridazo.test.main.EnterAppActivity;
import com.bridazo.test.main.mainpager.ScrollableViewPager;

import java.util.HashMap;
import java.util.List;

import net.vallara.feast.ui.FeastActivity;

/**
 * Extends BoosterBaseActivity and overrides its applyToolbarColor hook further down.
 */
public class HomeActivity extends BoosterBaseActivity {
    /**
     * Bundle key under which onSaveInstanceState stores the pager position and
     * onRestoreInstanceState reads it back.
     */
    private static final String KEY_MAIN_ACTIVITY_CURRENT_FRAGMENT_PAGE_INDEX = "KEY_MAIN_ACTIVITY_CURRENT_FRAGMENT_PAGE_INDEX";
    /**
     * Boolean extra. When it is true, handleJumpIntent records an app launch, may show launch
     * content and the consent screen, then removes the extra so a re-delivered intent does not
     * repeat this.
     */
    public static final String EXTRA_STARTED_FROM_ENTER_ACTIVITY = "EXTRA_STARTED_FROM_ENTER_ACTIVITY";

    private ImageView lockIcon;
    private ListView leftNav;
    private ImageView gameCenterIcon;
    private RelativeLayout gameCenterEntry;
    private RelativeLayout contentLayout;

    /**
     * True from onStart until onStop; it is public, so code holding this activity can check
     * whether the screen is started.
     */
    public boolean isStarted;
    private int pageColor;

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ScrollableViewPager viewPager;
    private BottomTabController pageSwitcher;
    private SidebarAdapter sideBarAdapter;

    private SidebarItemFactory sideBarItems;
    /**
     * Set by the list click listener and read in onDrawerClosed, so the chosen item's action runs
     * only after the drawer has finished closing.
     */
    private boolean sideBarItemClicked = false;
    /**
     * ListView position of the last tapped row. The header occupies position 0, so the item index
     * in sideBarItems is this value minus one.
     */
    private int selectedSideBarPosition;

    /**
     * Pages keyed by pager position. The adapter's getItem and getCount read only this array, so
     * its size is the page count: 1 without bottom tabs, 3 with them.
     */
    private SparseArray<Fragment> pageFragments;
    private HomeFragment firstFragment;
    private AdvanceFragment secondFragment;
    private MeTabFragment thirdFragment;
    /**
     * Read once in onCreate. It decides the page count, whether tabs are shown, whether the drawer
     * is locked and which navigation icon the toolbar gets.
     */
    private boolean bottomTabEnabled;

    /**
     * Used only to clear exitPending after three seconds; onPageScrolled removes every callback
     * queued on it.
     */
    private Handler uiHandler;
    private ScreenOnMonitor screenOnMonitor;
    private AdController adController;
    private SidebarNavigationHint drawerAdManager;
    /**
     * Ad placement names handed to both game-center launchers; onStart refills it on every start.
     */
    HashMap<PlacementType, String> adPlacements;
    /**
     * Time in milliseconds of the last accepted game-center click, used by the two-second
     * debounce.
     */
    private long lastEntryClickTime = 0;
    /**
     * Game-center id from the autopilot config. It falls back to 0 when there is no icon URL or an
     * error occurs; 0 opens GameListActivity and any other value opens FeastActivity.
     */
    private int gameCenterId;
    /**
     * Backs closeObserver and the delayed shortcut request. onPause clears every message on it, so
     * a shortcut request still pending when the user leaves is dropped.
     */
    private Handler mainHandler = new Handler();
    // Finishes this activity when the close URI is notified
    private ContentObserver closeObserver = new ContentObserver(mainHandler) {
        @Override public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            finish();
        }
    };

    /**
     * Set when the tap-again-to-exit toast is shown. A second back press while it is true leaves
     * the activity. It is cleared by a three-second timer or by any pager scroll.
     */
    private boolean exitPending = false;

    /**
     * Only onQueryFailed is overridden here. On failure it rebuilds the drawer list from
     * SidebarItemFactory. The listener is added in onCreate and removed in onDestroy.
     */
    private RemoteConfig2.QueryListener removeAdsListener = new RemoteConfig2.QueryListenerAdapter() {
        @Override
        public void onQueryFailed(int i, String s) {
            Logger3.log("remove ads onQueryFailed");
            refreshSideBar();
        }
    };

    /**
     * Reloads the factory first, so the adapter gets the fresh list before it is told to redraw.
     */
    private void refreshSideBar() {
        sideBarItems.reload();
        sideBarAdapter.setItems(sideBarItems.getItems());
        sideBarAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // viewPager is set in initViews during onCreate, so it exists by the time state is saved.
        outState.putInt(KEY_MAIN_ACTIVITY_CURRENT_FRAGMENT_PAGE_INDEX, viewPager.getCurrentItem());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bottomTabEnabled = RemoteConfig.optBoolean(false, new String[]{"Application", "WhetherBottomTab"});
        handleDonePageIntent(getIntent());
        setContentView(R.layout.cm);
        // Clears the window background so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(null);
        pageFragments = new SparseArray<Fragment>();
        // Registers this activity as the current one with AdsManager2 before any views or ads are
        // set up.
        AdsManager2.getInstance().setCurrentActivity(this);
        uiHandler = new Handler();
        initViews();
        handleJumpIntent(getIntent());
        RemoteConfig2.getInstance().addListener(removeAdsListener);
        // With descendants set to true, a notification on this URI or any child path calls finish
        // through closeObserver. onDestroy unregisters it.
        getContentResolver().registerContentObserver(InterstitialAdProxyProvider.buildPathUri("MainActivity/close"), true, closeObserver);
        screenOnMonitor = new ScreenOnMonitor(this);
        // When the screen-on state changes, bottom-tab mode rebuilds the drawer list; otherwise
        // the advanced page refreshes its safe-box entry if that fragment exists.
        screenOnMonitor.setListener(new ScreenOnMonitor.ScreenOnListener() {
            @Override
            public void onChanged() {
                if (isBottomTabEnabled()) {
                    refreshSideBar();
                } else if (secondFragment != null) {
                    secondFragment.refreshSafeBoxEntrance();
                }
            }
        });
        if (RemoteConfig.getBoolean("NewsChargeReport", "Enable")) {
        }


        // Asks the config store for at most one ad item under "homepage_enter" and releases it if
        // one is returned. onDestroy does the same for "homepage_left".
        List<AdItem2> adItem2List = AutopilotManager.getInstance().createConfigStore().getAdItems("homepage_enter", 1);
        if(adItem2List.size()>0)adItem2List.get(0).release();

    }

    /**
     * Builds the views in this order: drawer and content layout, game-center entry, drawer list,
     * toolbar with drawer toggle, drawer listeners, and finally the pager.
     */
    private void initViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.a22);
        contentLayout = (RelativeLayout) findViewById(R.id.afz);

        RemoteConfig.getString("GameEntry", "Game", "PackageId");


        // The config double is truncated to an int, so 12.0 gives 12. The default 0.0 gives 0,
        // which selects the H5 game list path.
        gameCenterId = (int) AutopilotValueReader.getDouble("topic-70vvpj434", "cpid", 0.0);

        lockIcon = (ImageView) findViewById(R.id.fa);
        gameCenterEntry = (RelativeLayout) findViewById(R.id.fb);
        gameCenterIcon = (ImageView) findViewById(R.id.a7m);
        gameCenterEntry.setVisibility(View.VISIBLE);
        gameCenterIcon.setVisibility(View.VISIBLE);
        // A nonzero id with an icon URL loads that icon and logs the id. A nonzero id with no URL,
        // or any exception, resets the id to 0, loads the default icon and logs -1. A zero id
        // loads the default icon and logs 0.
        try {
            Log.d("MainActivity", "cpid =" + gameCenterId);
            if(gameCenterId!=0){
                GameCenterInfo gameCenterInfo = GameCenterInfo.get(this, gameCenterId);
                if(TextUtils.isEmpty(gameCenterInfo.getIconUrl()))
                {
                    gameCenterId = 0;
                    Log.d("MainActivity", "右上角图标不显示1;");
                    showDefaultGameIcon();
                }
                else
                {
                    Bundle bundle  = new Bundle();
                    bundle.putInt("value",gameCenterId);
                    FirebaseAnalytics.getInstance(this).logEvent("NativeGameCenterShow",bundle);
                    Glide.with(this).load(GameCenterInfo.get(this, gameCenterId).getIconUrl()).into(gameCenterIcon);
                }
            }
            else
            {
                Bundle bundle  = new Bundle();
                bundle.putInt("value",gameCenterId);
                FirebaseAnalytics.getInstance(this).logEvent("NativeGameCenterShow",bundle);
                Glide.with(this).load(FeastBeanLoader.getBaseUrl() + "/gamecenter/h5-gamecenter.webp").into(gameCenterIcon);
            }
        } catch (Exception e) {
            gameCenterId = 0;
            Log.d("MainActivity", "右上角图标不显示2;");
            showDefaultGameIcon();
        }

        sideBarItems = new SidebarItemFactory(this);

        leftNav = (ListView) findViewById(R.id.aew);
        // The header is inflated against leftNav so it gets list layout params, but it is not
        // attached there; addHeaderView adds it as a non-selectable row at position 0.
        View leftNavHeader = LayoutInflater.from(this).inflate(R.layout.o2, leftNav, false);

        // In every language except English, the header title is shown in bold sans-serif.
        if (!"en".equals(LanguageUtils.getLanguageCode())) {
            TextView title = (TextView) leftNavHeader.findViewById(R.id.agt);
            title.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        }
        ImageView img = (ImageView)leftNavHeader.findViewById(R.id.b23);
        leftNav.addHeaderView(leftNavHeader, null, false);
        sideBarAdapter = new SidebarAdapter(this, sideBarItems.getItems());
        leftNav.setAdapter(sideBarAdapter);
        // The click only records the position, sets the flag and closes the drawer; the item's
        // action runs in onDrawerClosed.
        leftNav.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                EventTracker.logEvent("SideBar_SetItems_Location_Clicked", "Location Number", String.valueOf(i));
                selectedSideBarPosition = i;
                sideBarItemClicked = true;
                drawerLayout.closeDrawer(Gravity.START);
            }
        });

        toolbar = (Toolbar) findViewById(R.id.b_a);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Drawer related set up
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.xz, R.string.xy);
        drawerLayout.addDrawerListener(mDrawerToggle);
        // Syncs the toggle icon with the drawer's current open or closed state.
        mDrawerToggle.syncState();

        drawerAdManager = new SidebarNavigationHint(toolbar);

        // In bottom-tab mode the drawer is later locked closed, so the navigation hint icon is
        // cleared instead of updated.
        if (isBottomTabEnabled()) {
            drawerAdManager.clearNavigationIcon();
        } else {
            drawerAdManager.updateNavigationIcon(this);
        }

        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {

            @Override
            public void onDrawerOpened(View drawerView) {
                EventTracker.logEvent("SideBar_Viewed");
                if (!isBottomTabEnabled()) {
                    // The sidebar-shown mark is recorded only in drawer mode, matching where the
                    // navigation hint icon is used.
                    drawerAdManager.markSidebarShown(HomeActivity.this);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // A position above 0 skips the header row. For example, tapping the first item
                // gives position 1, which maps to items index 0.
                if (sideBarItemClicked && selectedSideBarPosition > 0) {
                    drawerAdManager.clearPendingHint();
                    // Item id 2 gets a one-time step: the first tap stores the clicked flag and
                    // swaps the lock icon. It uses the same preference key as
                    // markAppLockIconClicked, so whichever runs first wins.
                    if (sideBarItems.getItems().get(selectedSideBarPosition - 1).getItemId2() == 2) {
                        InterProcessPreferences sp = InterProcessPreferences.create(HomeActivity.this, "optimizer_main");
                        boolean isClicked = sp.getBoolean("PREF_KEY_MAIN_APP_LOCK_ICON_CLICKED", false);
                        if (!isClicked) {
                            sp.putBoolean("PREF_KEY_MAIN_APP_LOCK_ICON_CLICKED", true);
                            lockIcon.setImageResource(R.drawable.f3);
                        }
                    }

                    // The adapter is refreshed only when onItemClicked returns true.
                    if (sideBarItems.onItemClicked(selectedSideBarPosition - 1)) {
                        sideBarAdapter.setItems(sideBarItems.getItems());
                        sideBarAdapter.notifyDataSetChanged();
                    }
                    // The flag is reset only after a real item has been handled.
                    sideBarItemClicked = false;
                }
            }
        });

        initViewPager();

    }

    /**
     * Logs -1 so that this fallback can be told apart from a configured id of 0, which logs 0.
     */
    private void showDefaultGameIcon() {
        Glide.with(this).load(FeastBeanLoader.getBaseUrl() + "/gamecenter/h5-gamecenter.webp").into(gameCenterIcon);
        Bundle bundle  = new Bundle();
        bundle.clear();
        bundle.putInt("value",-1);
        FirebaseAnalytics.getInstance(this).logEvent("NativeGameCenterShow",bundle);
    }

    private void initViewPager() {
        // Swiping is turned off, so pages change only through code such as the tabs, back handling
        // and jump intents.
        viewPager = (ScrollableViewPager) findViewById(R.id.agj);
        viewPager.setScrollable(false);
        // Looks up fragments the FragmentManager kept after recreation, using the pager adapter's
        // tags that end in the page position. Reusing them avoids adding a second copy of each
        // page.
        firstFragment = (HomeFragment) getSupportFragmentManager()
                .findFragmentByTag("android:switcher:2131363437:0");
        if (firstFragment == null) {
            firstFragment = new HomeFragment();
        }
        pageFragments.put(0, firstFragment);

        // Pages 1 and 2 exist only in bottom-tab mode, so secondFragment and thirdFragment stay
        // null otherwise.
        if(bottomTabEnabled) {
            secondFragment = (AdvanceFragment) getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:2131363437:1");
            if (secondFragment == null) {
                secondFragment = new AdvanceFragment();
            }
            pageFragments.put(1, secondFragment);
            thirdFragment = (MeTabFragment) getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:2131363437:2");
            if (thirdFragment == null) {
                thirdFragment = new MeTabFragment();
            }
            pageFragments.put(2, thirdFragment);
        }

        // Pages come only from pageFragments, so getCount is 1 in drawer mode and 3 in bottom-tab
        // mode.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pageFragments.get(position);
            }

            @Override
            public int getCount() {
                return pageFragments.size();
            }
        });

        // A limit of 3 keeps every page alive, so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Any scroll cancels a pending exit and removes all uiHandler callbacks, including
                // the three-second reset timers.
                exitPending = false;
                uiHandler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onPageSelected(int i) {
                // Only page 0 shows the toolbar. All three pages set the content background to the
                // current theme color.
                switch (i) {
                    case 0:
                        toolbar.setVisibility(View.VISIBLE);
                        contentLayout.setBackgroundColor(ThemeUtils.getThemeColor());
                        break;
                    case 1:
                        toolbar.setVisibility(View.GONE);
                        contentLayout.setBackgroundColor(ThemeUtils.getThemeColor());
                        break;
                    case 2:
                        toolbar.setVisibility(View.GONE);
                        contentLayout.setBackgroundColor(ThemeUtils.getThemeColor());
                        break;
                    default:
                        break;
                }
            }
        });

        // The controller drives tab switching on the pager inside the content layout. In drawer
        // mode the tabs are hidden.
        pageSwitcher = new BottomTabController(this, viewPager, findViewById(R.id.afz));
        if(!bottomTabEnabled) {
            pageSwitcher.hideTabs();
        } else {
            // Badge updates on the advanced page highlight its tab, and the drawer is locked
            // closed because bottom-tab mode does not use it.
            secondFragment.setBadgeListener(new AdvanceFragment.BadgeListener() {
                @Override public void onBadgeUpdate() {
                    pageSwitcher.highlightAdvancedTab();
                }
            });
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            pageSwitcher.setupTabs();
        }
    }

    /**
     * Calls finish on API 16 and above; on older versions it does nothing.
     */
    private void finishCompat() {
        if (Build.VERSION.SDK_INT >= 21) {
            finish();
        } else if (Build.VERSION.SDK_INT >= 16) {
            finish();
        }
    }

    /**
     * Stores the color. The background is repainted only when the pager is not built yet or is on
     * page 0, and only if contentLayout exists; the repaint uses the theme color.
     */
    public void setPageColor(int color) {
        pageColor = color;
        if ((viewPager == null || viewPager.getCurrentItem() == 0) && contentLayout != null) {
            contentLayout.setBackgroundColor(ThemeUtils.getThemeColor());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Extras are handled before setIntent, so the stored intent is one whose consumed extras
        // have already been removed.
        handleDonePageIntent(intent);
        handleJumpIntent(intent);
        if(intent != null) {
            // Only a non-null intent replaces the one getIntent returns.
            setIntent(intent);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override protected void onStart() {
        super.onStart();
        isStarted = true;
        EventLogger.logEvent("home_page_viewed", "home_banner", "false", "detail_banner", "false", "scan_banner", "false");
        // A config value of 1 or 2 picks one of two vector icons tinted with the qm color. Any
        // other value, including the default 0, leaves the lock icon unchanged.
        int iconId = RemoteConfig.optInt(0, new String[]{"Application", "Modules", "MainModule", "ToolbarRightCorner"});
        switch (iconId) {
            case 1:
                VectorDrawableCompat unLockDrawable = VectorDrawableCompat.create(getResources(), R.drawable.py, null);
                if (unLockDrawable != null) {
                    Drawable menuIcon = ResourceUtils.tintDrawable(unLockDrawable, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.qm)));
                    lockIcon.setImageDrawable(menuIcon);
                }
                break;
            case 2:
                VectorDrawableCompat unLockDrawable1 = VectorDrawableCompat.create(getResources(), R.drawable.tb, null);
                if (unLockDrawable1 != null) {
                    Drawable menuIcon = ResourceUtils.tintDrawable(unLockDrawable1, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.qm)));
                    lockIcon.setImageDrawable(menuIcon);
                }
                break;
        }
        // The map is created once but refilled on every start, so a changed rewarded placement
        // name is picked up.
        if (adPlacements == null) {
            adPlacements = new HashMap<PlacementType, String>();
        }
        adPlacements.put(PlacementType.INTERSTITIAL, "GameCenterInterstitial");
        adPlacements.put(PlacementType.REWARDED_VIDEO, PlacementNameResolver.resolvePlacementName("GameCenterRewardedAds", "GameCenterRewardedAds"));
        // The click listener is set again on each start; it always reads the current gameCenterId
        // and adPlacements.
        gameCenterEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignore repeated clicks within two seconds
                if (System.currentTimeMillis() - lastEntryClickTime > 2000) {
                    lastEntryClickTime = System.currentTimeMillis();
                    AdEvents.logEvent("topic-70vvpj434", "entry_click");

                    Bundle bundle = new Bundle();
                    bundle.putInt("value", gameCenterId);
                    FirebaseAnalytics.getInstance(HomeActivity.this).logEvent("NativeGameCenterEntryClick", bundle);

                    Log.i("MainActivityAutopilot", "click icon");
                    // An id of 0, whether configured or a fallback, opens GameListActivity with
                    // the placement map; any other id goes through openFeastActivity.
                    if(gameCenterId==0) {
                        GameListActivity.launch(HomeActivity.this,adPlacements);
                    }else{
                        openFeastActivity();
                    }
                }
            }
        });

    }

    private void openFeastActivity() {
        // Starts FeastActivity from the application context and then forwards its events to
        // analytics.
        FeastActivity.startGameCenter(getApplicationContext(),gameCenterId,adPlacements);
        reportGameCenterEvents(gameCenterId);
    }

    /**
     * Registers a listener on the EventTracker2 for this id that logs each event name to Firebase
     * Analytics with its id under "value". The single bundle is cleared before each use so only
     * that one key is sent.
     */
    private void reportGameCenterEvents(final int gameCenterId)
    {
        final Bundle bundle  = new Bundle();
        EventTracker2.get(gameCenterId).addListener(new EventTracker2.EventListener() {
            @Override
            public void onEvent(String event, String id) {
                bundle.clear();
                bundle.putString("value", id);
                FirebaseAnalytics.getInstance(HomeActivity.this).logEvent(event, bundle);
            }
        });
    }
    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The pager already exists from onCreate; a missing key restores page 0.
        if(viewPager!=null){
            viewPager.setCurrentItem(savedInstanceState.getInt(KEY_MAIN_ACTIVITY_CURRENT_FRAGMENT_PAGE_INDEX));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean done = false;
        if (UpgradeAlertHelper.shouldShowUpgradeAlert()) {
            done = true;
            showDialogSafely(UpgradeAlertHelper.createUpgradeDialog(this));
        } else if (PendingState.getInstance().isPending()) {
            if (isBottomTabEnabled()) {
                if (pageSwitcher != null) {
                    pageSwitcher.checkFirstRun();
                }
                if (viewPager.getCurrentItem() == 0) {
                    done = DoneBackMainPlacement.getInstance()
                            .tryToShowContent(this, PendingState.getInstance().getPendingValue());
                    Logger3.log("donePage", "done page showed");
                }
            } else {
                done = DoneBackMainPlacement.getInstance()
                        .tryToShowContent(this, PendingState.getInstance().getPendingValue());
                Logger3.log("donePage", "done page showed");
            }
        }
        PendingState.getInstance().clearPending();
        AdDisplayManager.getInstance().preload();
        // The shortcut is requested only when nothing was shown and it was never requested before.
        // It waits 2.5 seconds and is cancelled if onPause runs first.
        if (!done && !EnterAppActivity.hasRequestedShortcut()) {
            mainHandler.postDelayed(new Runnable() {
                @Override public void run() {
                    ShortcutHelper.addLauncherShortcut(HomeActivity.this, EnterAppActivity.class);
                    EnterAppActivity.setShortcutRequested();
                }
            }, 2500);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the delayed shortcut request and any other messages still queued on mainHandler.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override protected void onStop() {
        super.onStop();
        isStarted = false;
    }

    @Override protected void onDestroy() {
        // Undoes what onCreate set up: the remote-config listener, the close observer and the
        // screen-on monitor.
        super.onDestroy();
        if (adController != null) {
            adController.destroy(this);
        }
        RemoteConfig2.getInstance().removeListener(removeAdsListener);
        getContentResolver().unregisterContentObserver(closeObserver);
        if (screenOnMonitor != null) {
            screenOnMonitor.unregister();
        }

        firstFragment.refreshBanner();

        List<AdItem2> adItem2List = AutopilotManager.getInstance().createConfigStore().getAdItems("homepage_left", 1);
        if(adItem2List.size()>0)adItem2List.get(0).release();

    }

    @Override
    public void onBackPressed() {
        if (viewPager != null && viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
            Logger3.log("backPressed", "back to first page return");
            return;
        } else if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            Logger3.log("backPressed", "drawerLayout open return");
            return;
        } else {
            Logger3.log("backPressed", "noReturn work well");
            InterProcessPreferences sp = InterProcessPreferences.create(this, "optimizer_main");
            int currentExitTime = sp.getInt("PREF_KEY_APP_EXIT_TIME", 0);
            // This is the second press within three seconds. The exit counter goes up only while
            // it is at or below the questionnaire threshold. If no exit placement is shown, a
            // one-time leave hint appears. Then the activity finishes.
            if (exitPending) {
                if (currentExitTime <= RemoteConfig.getInt(new String[]{"Application", "Questionnaire", "UsingQuestionnaire", "ExitTimesShowDialog"})) {
                    InterProcessPreferences.create(this, "optimizer_main").putInt("PREF_KEY_APP_EXIT_TIME", currentExitTime
                            + 1);
                }
                if (!MainExitPlacement.getInstance().tryToShowContent(this)) {
                    InterProcessPreferences sp2 = InterProcessPreferences.create(AppContext2.getContext(),
                            "optimizer_guide");
                    if (!sp2.getBoolean("PREF_KEY_HAVE_SHOWED_USER_LEAVE_TOAST_HINT", false)) {
                        ToastUtils.showToast(AppContext2.getContext().getString(R.string.ot));
                        sp2.putBoolean("PREF_KEY_HAVE_SHOWED_USER_LEAVE_TOAST_HINT", true);
                    }
                }
                super.onBackPressed();
                finishCompat();
            } else if (isBottomTabEnabled() && viewPager.getCurrentItem() != 0) {
                exitPending = true;
                Toast.makeText(getApplicationContext(), R.string.agl, Toast.LENGTH_SHORT).show();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 3000);
                EventTracker.logEvent("Toast_TapAgainExit_Viewed");
            } else if (currentExitTime + 1 == RemoteConfig.getInt(new String[]{"Application", "Questionnaire", "UsingQuestionnaire", "ExitTimesShowDialog"}) &&
                    RemoteConfig.getBoolean("Application", "Questionnaire", "UsingQuestionnaire", "WhetherShow")) {

                QuestionnaireDialog dialog = new QuestionnaireDialog(this);
                dialog.setListener(new QuestionnaireDialog.OnOkListener() {
                    @Override
                    public void onOk() {
                        Uri uri = Uri.parse(RemoteConfig.getString("Application", "Questionnaire", "UsingQuestionnaire",
                                "WebAddress"));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
                showDialogSafely(dialog);
                InterProcessPreferences.create(this, "optimizer_main").putInt("PREF_KEY_APP_EXIT_TIME", currentExitTime + 1);
                EventTracker.logEvent("QuestionnaireAlert_Viewed");
            } else if (!MainBackLauncherPlacement.getInstance().tryToShowContent(this)) {
                exitPending = true;
                Toast.makeText(getApplicationContext(), R.string.agl, Toast.LENGTH_SHORT).show();
                contentLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 3000);
                EventTracker.logEvent("Toast_TapAgainExit_Viewed");
            }
        }
    }

    /**
     * Runs once per install state. The first call stores the clicked flag, swaps the lock icon,
     * clears the drawer's red dots and rebuilds the list; later calls do nothing.
     */
    public void markAppLockIconClicked() {
        InterProcessPreferences sp = InterProcessPreferences.create(this, "optimizer_main");
        boolean isClicked = sp.getBoolean("PREF_KEY_MAIN_APP_LOCK_ICON_CLICKED", false);
        if (!isClicked) {
            sp.putBoolean("PREF_KEY_MAIN_APP_LOCK_ICON_CLICKED", true);
            lockIcon.setImageResource(R.drawable.f3);
            sideBarItems.resetRedDots();
            refreshSideBar();
        }
    }

    @Override protected void applyToolbarColor() {
        // On API 19 and above the status bar is made translucent with alpha 44; older versions
        // keep the default status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            StatusBarUtils.setTranslucentStatusBar(this);
            StatusBarUtils.setStatusBarAlpha(this, 44);
            // Top padding equal to the status bar height keeps content below the status bar that
            // setTranslucentStatusBar configures.
            findViewById(R.id.afz).setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        }
    }

    /**
     * A null intent or any value other than "game_center" returns false.
     */
    public static boolean isGameCenterIntent(Intent intent) {
        String intentFuncName = intent == null ? null : intent.getStringExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO");
        return "game_center".equals(intentFuncName);
    }

    /**
     * Each extra is removed or blanked once used, so a re-delivered or restored intent does not
     * start the same action again.
     */
    private void handleJumpIntent(Intent intent) {
        if (intent != null) {
            boolean isFromEnter = intent.getBooleanExtra(EXTRA_STARTED_FROM_ENTER_ACTIVITY, false);
            if (isFromEnter) {
                intent.removeExtra(EXTRA_STARTED_FROM_ENTER_ACTIVITY);
                AppLaunchPlacement.getInstance().recordAppLaunch();
                AppLaunchPlacement.getInstance().tryToShowContent(this);
                // Where the law asks for data consent, a launch asks the user until they answer;
                // the answer, either way, is kept.
                if (!GdprHelper.isGdprGranted() && GdprManager.getState() == GdprState.UNKNOWN) {
                    startActivity(new Intent(this, GdprActivity.class));
                }
            }
            if (intent.getBooleanExtra("START_SCAN_WITHOUT_SHOW_MAIN", false)) {
                intent.removeExtra("START_SCAN_WITHOUT_SHOW_MAIN");
                FeatureLauncher.startSecurityScan(this);
            }

            String functionName = intent.getStringExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO");
            if (!TextUtils.isEmpty(functionName)) {
                // The function name is blanked rather than removed; a later pass reads "", which
                // TextUtils.isEmpty treats as absent, so nothing runs again.
                intent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "");
                String placementName = intent.getStringExtra("EXTRA_PLACEMENT_NAME");
                String contentName = intent.getStringExtra("EXTRA_CONTENT_NAME");
                boolean isNotification = intent.getBooleanExtra("INTENT_EXTRA_IS_FROM_EXTERNAL_NOTIFICATION", false);
                // Notification tracking runs only when the intent comes from an external
                // notification and carries both a placement and a content name. For the
                // organizer-period function it skips clickNotification but still logs the click.
                if (isNotification && !TextUtils.isEmpty(placementName) && !TextUtils.isEmpty(contentName)) {
                    if (!functionName.equals("EXTRA_VALUE_ORGANIZER_SPECIFIC_PERIOD")) {
                        ExternalNotification.clickNotification();
                    }

                    EventLogger
                            .logEvent("External_Content_Clicked",
                                    "Placement_Content",
                                    placementName + "_" + contentName,
                                    "Placement_Content_Controller",
                                    placementName + "_" + contentName + "_Notification");
                    intent.removeExtra("EXTRA_PLACEMENT_NAME");
                    intent.removeExtra("EXTRA_CONTENT_NAME");
                    intent.removeExtra("INTENT_EXTRA_IS_FROM_EXTERNAL_NOTIFICATION");
                }

                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (!TextUtils.isEmpty(functionName)
                        && !functionName.equals("EXTRA_VALUE_SECURITY")) {
                    EventLogger.logEvent("home_page_useless_viewed", "home_banner",
                            "false", "detail_banner",
                            "false", "scan_banner",
                            "false");
                }
                // Names that match no case only get the logging above and launch nothing.
                switch (functionName) {
                    case "EXTRA_VALUE_CPU":
                        FeatureLauncher.startCpuCooler(this);
                        break;

                    case "EXTRA_VALUE_MEMORY":
                        FeatureLauncher.startMemoryBoost(this);
                        break;
                    case "EXTRA_VALUE_JUNK":
                        FeatureLauncher.startJunkClean(this);
                        break;
                    case "EXTRA_VALUE_WIFI_BOOST":
                        FeatureLauncher.startWifiBoost(this);
                        break;
                    case "EXTRA_VALUE_APP_LOCK":
                        // Cancels the notification with that id before deciding how to open the
                        // lock.
                        nm.cancel(803010);
                        // With app lock enabled and usage access granted, a package name plus
                        // label locks that app directly and shows a toast. In every other case the
                        // app-lock screen opens.
                        if (LockSettings.isAppLockEnabled() && !PermissionHelper.isUsageAccessMissing()) {
                            String packageName = intent.getStringExtra(
                                    "EXTRA_PACKAGE_NAME");
                            String appLabel = intent.getStringExtra("EXTRA_APP_LABEL");

                            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(appLabel)) {
                                LockSettings.lockApp(packageName);
                                Toast.makeText(getApplicationContext(),
                                        getResources().getString(R.string.ago, appLabel),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                FeatureLauncher.startAppLock(this);
                            }
                        } else {
                            FeatureLauncher.startAppLock(this);
                        }
                        break;
                    case "EXTRA_VALUE_WIFI_SPEED_TEST":
                        FeatureLauncher.startWifiSpeedTest(this);
                        break;
                    case "EXTRA_VALUE_DATA_THIEVES":
                        FeatureLauncher.startDataThieves(this, intent);
                        break;
                    case "EXTRA_VALUE_BATTERY_SAVE":
                        FeatureLauncher.startBatterySaver(this);
                        break;
                    case "EXTRA_VALUE_CLIPBOARD_MANAGER": {
                        Intent clipboardIntent = new Intent(this, ClipboardManagerActivity.class);
                        clipboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(clipboardIntent);
                    }
                    break;

                    case "EXTRA_VALUE_ORGANIZER_SPECIFIC_PERIOD":
                        NotificationListenerPermissionHelper.requestAccess(this);
                        nm.cancel(803021);
                        break;
                    case "EXTRA_VALUE_NOTIFICATION_CENTER_JUNK_NOTIFICATION": {
                        // In bottom-tab mode the pager moves to page 1 before the organizer opens.
                        // The same holds for the other two notification-center cases.
                        if (viewPager != null && isBottomTabEnabled()) {
                            viewPager.setCurrentItem(1);
                        }
                        Intent i = new Intent(this, NotificationOrganizerActivity.class);
                        i.putExtra("EXTRA_KEY_FIRST_PAGE",
                                "EXTRA_VALUE_FIRST_PAGE_JUNK_NOTIFICATION");
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.putExtra("EXTRA_ENTER_ORGANIZER_BLOCK_ORIGIN_NAME",
                                "Toggle_JunkNotification");
                        startActivity(i);
                    }
                    break;

                    case "EXTRA_VALUE_NOTIFICATION_CENTER_PRIVATE_MESSAGE": {
                        if (viewPager != null && isBottomTabEnabled()) {
                            viewPager.setCurrentItem(1);
                        }
                        Intent i = new Intent(this, NotificationOrganizerActivity.class);
                        i.putExtra("EXTRA_KEY_FIRST_PAGE",
                                "EXTRA_VALUE_FIRST_PAGE_PRIVATE_MESSAGE");
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.putExtra("EXTRA_ENTER_ORGANIZER_BLOCK_ORIGIN_NAME",
                                "Toggle_PrivateMessage");
                        startActivity(i);
                    }
                    break;

                    case "EXTRA_VALUE_NOTIFICATION_CENTER_DEFAULT": {
                        if (viewPager != null && isBottomTabEnabled()) {
                            viewPager.setCurrentItem(1);
                        }

                        Intent i = new Intent(this, NotificationOrganizerActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.putExtra("EXTRA_ENTER_ORGANIZER_BLOCK_ORIGIN_NAME",
                                "Combined_Toggle");
                        startActivity(i);
                    }
                    break;

                    case "EXTRA_VALUE_DONE_PAGE":
                        PromoteUtil.startPromoteActivity(
                                this,
                                intent.getStringExtra("EXTRA_KEY_JUMP_TO_DONE_PAGE_MODULE_NAME"),
                                intent.getStringExtra("EXTRA_KEY_JUMP_TO_DONE_PAGE_TOOLBAR_TITLE"),
                                intent.getCharSequenceExtra("EXTRA_KEY_JUMP_TO_DONE_PAGE_LABEL_TITLE"),
                                intent.getCharSequenceExtra("EXTRA_KEY_JUMP_TO_DONE_PAGE_LABEL_SUBTITLE")
                        );
                        break;
                    case "EXTRA_VALUE_SAFE_BOX":
                        startActivity(new Intent(this, SafeBoxActivity.class));
                        break;
                    case "EXTRA_VALUE_SECURITY":
                        FeatureLauncher.startSecurityScan(this);
                        break;
                }

            }
        }
    }

    /**
     * Fixed for the life of the activity once onCreate has read it.
     */
    public boolean isBottomTabEnabled() {
        return bottomTabEnabled;
    }

    private void handleDonePageIntent(Intent intent) {
        if (intent != null) {
            // A non-empty junk-clean message takes priority. Only when it is absent is the
            // data-thieves count checked.
            String backMessage = intent.getStringExtra("EXTRA_JUMP_TO_CLEAN_DONE_PAGE");
            if (!TextUtils.isEmpty(backMessage)) {
                EventLogger.logEvent("home_page_useless_viewed", "home_banner",
                        "false", "detail_banner",
                        "false", "scan_banner",
                        "false");
                intent.removeExtra("EXTRA_JUMP_TO_CLEAN_DONE_PAGE");
                PromoteUtil.startPromoteActivity(this, "JunkClean", getString(R.string.i_),
                        getString(R.string.a0o), backMessage);
            } else {
                int size = intent.getIntExtra("EXTRA_JUMP_TO_DATA_THIEVES_CLEAN_DONE_PAGE", 0);
                // Only positive counts act. A count of 5 calls StealDataNotifier.showResult with
                // 5; a missing extra reads as 0 and does nothing.
                if (size > 0) {
                    EventLogger.logEvent("home_page_useless_viewed", "home_banner",
                            "false", "detail_banner",
                            "false", "scan_banner",
                            "false");
                    intent.removeExtra("EXTRA_JUMP_TO_DATA_THIEVES_CLEAN_DONE_PAGE");
                    StealDataNotifier.showResult(this, size);
                }
            }
        }
    }
}

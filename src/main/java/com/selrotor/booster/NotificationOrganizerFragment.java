/*
 * Shows junk notifications from the store behind JunkDataRepository's content URI as a checkable
 * list, lets the user delete the checked ones, and shows native ads either at the top of the list
 * or in a container used when the list is empty. refreshData loads notifications on a pool thread
 * and posts them to buildItems on the main-thread handler. buildItems keeps only guide rows and
 * rows whose package is installed, rebuilds the list with a count header, and restores which rows
 * the user had unchecked from InterProcessPreferences. The row and header check listeners keep the
 * header checkbox, the clear button and the saved unchecked ids consistent with each other. A
 * ContentObserver registered in onCreate and removed in onDestroy calls refreshData on store
 * changes, except while a clear is in progress.
 */
package com.selrotor.booster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

/**
 * Implements ItemAdapter2.ItemClickListener so that row taps arrive in onItemClick.
 */
public class NotificationOrganizerFragment extends Fragment implements ItemAdapter2.ItemClickListener {

    /**
     * Set in onAttach by casting the context, so the host must be a NotificationOrganizerActivity
     * or attaching throws ClassCastException.
     */
    private NotificationOrganizerActivity activity;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private TextView emptyView;
    private FrameLayout adContainer;
    private Button clearButton;
    private ItemAdapter2<FlexItem> adapter;
    /**
     * The list most recently passed to adapter.updateDataSet; it stays null until the first
     * buildItems. Ad rows are inserted into it at index 0 directly, followed by a manual adapter
     * notify, and onDestroy reads it for the exit event.
     */
    private List<FlexItem> items;
    /**
     * Created with the fragment on the main thread, so posted work runs there: built lists, the
     * tab badge refresh and the delayed promote screen.
     */
    private Handler handler = new Handler();
    private NativeAdLoader nativeAdLoader;
    /**
     * The ad shown in adContainer while the list is empty, kept apart from adHeaderItem, which is
     * the ad row inside the list.
     */
    private NativeAd4 junkAd;
    private JunkAdItem adHeaderItem;

    /**
     * True from a clear-button click until the delayed runnable 400 ms later. While it is set the
     * observer ignores store changes, so the deletes the clear itself causes do not rebuild the
     * list during the adapter's removal.
     */
    private boolean clearing;
    /**
     * entryReported decides whether onDestroy logs the exit event; junkAdsViewed keeps the junk-ad
     * viewed event to at most one per fragment.
     */
    private boolean entryReported = false, junkAdsViewed;
    /**
     * guideAnimating is true while the bounce animation runs and blocks both hideHint and a second
     * start; guideShowing lasts from the animation's start until the next clear-button click.
     */
    private boolean guideShowing, guideAnimating;
    private InterProcessPreferences prefs;

    /**
     * Registered with descendant notification in onCreate. It refreshes only when no clear is in
     * progress and the activity is not finishing.
     */
    private ContentObserver notificationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (!clearing && !activity.isFinishing()) {
                refreshData();
            }
        }
    };


    /**
     * Called by the pager whenever the page's visibility changes, possibly before onCreate or
     * after the ads load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only sets the flag without logging; onCreate then skips its viewed event, but onDestroy
        // still logs the exit event.
        if (!entryReported && isVisibleToUser && activity != null) {
            entryReported = true;
        }
        // Covers the case where the empty-state ad loaded before the page became visible;
        // loadJunkAd logs the same event for the opposite order.
        if (!junkAdsViewed && isVisibleToUser && junkAd != null) {
            junkAdsViewed = true;
            EventLogger.logEvent("NotiOrganizer_Junk_Ads_Viewed");
        }
        // Forwards every visibility change to the header ad row.
        if (adHeaderItem != null) {
            adHeaderItem.setReportOnView(isVisibleToUser);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (NotificationOrganizerActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Holds the guide-inserted flag, the first-shown flag, the cleaned-tab-shown flag and the
        // comma-joined unchecked ids.
        prefs = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_notification_center_activity");
        activity.getContentResolver().registerContentObserver(
                JunkDataRepository.getContentUri(activity),
                true, notificationObserver);


        // Logs the page view once, with the entrance name from the launching intent and the
        // current junk count.
        if (!entryReported && getUserVisibleHint()) {
            EventLogger.logEvent("NotiOrganizer_DetailPage_Viewed", "Content", "JunkNotification", "Entrance", activity.getIntent().getStringExtra("EXTRA_ENTER_ORGANIZER_BLOCK_ORIGIN_NAME"), "JunkNoti_Number", String.valueOf(JunkDataRepository.getJunkNotificationCount(false)));
            entryReported = true;
        }

        // The flag is stored before the asynchronous insert, so the guide row is inserted only on
        // the first creation that finds the flag unset.
        if (!prefs.getBoolean("PREF_KEY_HAS_INSERT_JUNK_NOTIFICATION_GUIDE_DATA", false)) {
            prefs.putBoolean("PREF_KEY_HAS_INSERT_JUNK_NOTIFICATION_GUIDE_DATA", true);
            insertGuideItem();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume so that notifications which arrived while the page was away
        // appear.
        refreshData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending loader and releases both ads.
        if (nativeAdLoader != null) {
            nativeAdLoader.cancel();
            nativeAdLoader = null;
        }
        if (junkAd != null) {
            junkAd.release();
            junkAd = null;
        }

        if (adHeaderItem != null) {
            adHeaderItem.release();
        }
        // Counts PromoItems whose getBound() is true; need_clean_all stays true only if items was
        // built and every PromoItem is bound. For example, three PromoItems with two bound logs
        // "2", all three bound logs "all", and an empty built list also logs "all".
        if (entryReported) {
            int notouch_junk_notification_number = 0;
            boolean need_clean_all = false;
            if (items != null) {
                need_clean_all = true;
                for (FlexItem item : items) {
                    if (item instanceof PromoItem) {
                        if (((PromoItem) item).getBound()) {
                            notouch_junk_notification_number++;
                        } else {
                            need_clean_all = false;
                        }
                    }
                }
            }
            if (need_clean_all) {
                EventLogger.logEvent("NotiOrganizer_DetailPage_Exit_JunkNotification", "Read_JunkNotification",  "all") ;
            } else {
                EventLogger.logEvent("NotiOrganizer_DetailPage_Exit_JunkNotification", "Read_JunkNotification", String.valueOf(notouch_junk_notification_number)) ;
            }
        }
        // Pairs with the registration in onCreate.
        activity.getContentResolver().unregisterContentObserver(notificationObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container);
    }

    /**
     * Returns false and leaves the hint visible while the guide animation runs; otherwise hides
     * the hint view and returns true.
     */
    public boolean hideHint() {
        if (!guideAnimating) {
            emptyView.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Finds the views, attaches the adapter, optionally adds the end-of-list guide trigger, and
     * wires the clear button.
     */
    private View createContentView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.hy, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.atm);
        emptyLayout = (LinearLayout) root.findViewById(R.id.a2c);
        emptyView = (TextView) root.findViewById(R.id.sl);
        clearButton = (Button) root.findViewById(R.id.sh);
        adContainer = (FrameLayout) root.findViewById(R.id.a2d);

        // Starts with no data; buildItems supplies rows through updateDataSet.
        adapter = new ItemAdapter2<FlexItem>(null, NotificationOrganizerFragment.this);
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // The scroll trigger is added only when the page has been shown before, no clean has been
        // recorded and the guide has not been shown. Because the first-shown flag is cleared right
        // after this check, the very first view creation never adds it.
        if (!prefs.getBoolean("PREF_KEY_IS_FIRST_SHOWED", true) && JunkDataRepository.getLastCleanTime() == 0 && !prefs.getBoolean("PREF_KEY_HAS_CLEANED_TAB_SHOWED", false)) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Fires when scrolling settles with the last row visible. The preference
                        // is checked again because playGuideAnimation sets it, so later scrolls do
                        // nothing.
                        if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() == (recyclerView.getLayoutManager().getItemCount() - 1) && !prefs.getBoolean("PREF_KEY_HAS_CLEANED_TAB_SHOWED", false)) {
                            playGuideAnimation(emptyView);
                        }
                    }
                }
            });
        }
        prefs.putBoolean("PREF_KEY_IS_FIRST_SHOWED", false);


        adapter.setAnimationOnScrolling(true)
                .setAnimationOnReverseScrolling(true).initialize();

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the adapter is still animating a previous change.
                if (adapter.isAnimating()) return;

                if (guideShowing) {
                    guideShowing = false;
                    EventLogger.logEvent("NotiOrganizer_JunkBtnClickGuideAnim_BtnClicked");
                }
                // Disables the button and raises the clearing flag before any delete is queued.
                clearButton.setClickable(false);
                clearing = true;

                // Collects, in ascending order, the adapter positions and notification ids of
                // checked rows; allPromoCount counts every PromoItem and GuideItem, checked or
                // not.
                List<Integer> clearList = new ArrayList<>();
                List<Long> selectedIds = new ArrayList<>();
                int count = 0;
                int allPromoCount = 0;
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    FlexItem item = adapter.getItem(i);
                    if (item instanceof PromoItem) {
                        PromoItem promoItem = (PromoItem) item;
                        if (promoItem.getChecked()) {
                            clearList.add(i);
                            selectedIds.add(promoItem.getItem().notificationId);
                            count++;
                        }
                        allPromoCount+=1;
                    }

                    if (item instanceof GuideItem) {
                        GuideItem guideItem = (GuideItem) item;
                        if (guideItem.getChecked()) {
                            clearList.add(i);
                            selectedIds.add(guideItem.getItem().notificationId);
                            count++;
                        }
                        allPromoCount+=1;
                    }
                }
                // When every row is checked, the whole store is deleted and the CountCheckItem
                // header positions are put at the front of clearList, so the header goes too. For
                // example, a header at 0 and rows 1 to 3 all checked gives [0, 1, 2, 3].
                if (clearList.size() == allPromoCount) {
                    EventLogger.logEvent("NotiOrganizer_DetailPage_BtnRemove_Clicked", "Content", "JunkNotification", "Entrance", activity.getIntent().getStringExtra("EXTRA_ENTER_ORGANIZER_BLOCK_ORIGIN_NAME"), "ClearNumber", "JunkNotification_ClearAll");
                    clearAllNotifications();
                    for (int i = 0; i < adapter.getHeaderItems().size(); i++) {
                        if (adapter.getItem(i) instanceof CountCheckItem) {
                            clearList.add(0, i);
                        }
                    }
                } else {
                    EventLogger.logEvent("NotiOrganizer_DetailPage_BtnRemove_Clicked", "Content", "JunkNotification", "Entrance", activity.getIntent().getStringExtra("EXTRA_ENTER_ORGANIZER_BLOCK_ORIGIN_NAME"), "ClearNumber", "JunkNotification_ClearSome");
                    clearSelected(selectedIds);
                }
                // Reported before the adapter removal, whichever delete path was taken.
                JunkDataRepository.onJunkCleaned();
                // Rows leave the adapter at once, without waiting for the background delete.
                adapter.removeItems(clearList);
                final int finalCount1 = count;
                // After 400 ms the observer is re-enabled and, if the activity is still alive, the
                // promote screen opens. Its message uses R.string.zp with the count when more than
                // one row was cleared, for example 3, and R.string.zq otherwise.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearing = false;
                        if (!activity.isFinishing()) {
                            final String entrance = "NotificationOrganizer";
                            PromoteUtil.startPromoteActivity(activity, entrance, activity.getString(R.string.ez), activity.getString(R.string.a0o), finalCount1 > 1 ? activity.getString(R.string.zp, finalCount1) : activity.getString(R.string.zq, finalCount1));
                        }
                    }
                }, 400);
                // With no saved unchecked ids, every row starts checked at the next build.
                clearUnselectedIds();
            }
        });
        return root;
    }

    /**
     * Loads with loadJunkNotifications(true) on a pool thread and builds the rows on the handler.
     * The tab badge refresh is posted on its own, so it may run before the new rows are built.
     */
    public void refreshData() {
        ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<NotificationInfo> infos = JunkDataRepository.loadJunkNotifications(true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        buildItems(infos);
                    }
                });
            }
        });

        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.refreshTabBadge(activity.junkTabIndex);
            }
        });
    }

    /**
     * Keeps guide rows and rows whose tag equals an installed package name, comparing each row
     * against the full installed-package list.
     */
    private void buildItems(List<NotificationInfo> infos) {
        List<NotificationInfo> truelyInfos = new ArrayList<>();
        List<PackageInfo> internalPkgList = activity.getPackageManager().getInstalledPackages(0);
        for (NotificationInfo info : infos) {
            if (NotificationUtils.isGuideItem(info)) {
                truelyInfos.add(info);
            } else {
                boolean internalPkgFounded = false;
                for (PackageInfo packageInfo : internalPkgList) {
                    if (TextUtils.equals(info.tag, packageInfo.packageName)) {
                        internalPkgFounded = true;
                        break;
                    }
                }
                if (internalPkgFounded) {
                    truelyInfos.add(info);
                }
            }
        }
        // When the row count and order already match, no rebuild happens, which keeps the current
        // check states. Promo rows are compared by notification id, but a GuideItem at a position
        // counts as a match without an id check.
        if (adapter.getItemCount() == (adapter.getHeaderItems().size() + truelyInfos.size())) {
            boolean allSame = true;
            for (int i = 0; i < truelyInfos.size(); i++) {
                FlexItem item = adapter.getItem(adapter.getHeaderItems().size() + i);
                if ((!(item instanceof PromoItem) && !(item instanceof GuideItem)) || ((item instanceof PromoItem) && ((PromoItem) item).getItem().notificationId != truelyInfos.get(i).notificationId)) {
                    allSame = false;
                    break;
                }
            }

            if (allSame) {
                updateEmptyVisibility();
                updateClearButton();
                return;
            }
        }
        // Each row is checked unless its id was saved as unchecked, and selectAll becomes false at
        // the first unchecked row. Guide rows go to index 0 and promo rows are appended, then a
        // CountCheckItem with the total goes in front. For example, infos [A, G, B] with B
        // unchecked gives [Count(3, unchecked), G, A, B].
        items = new ArrayList<>();
        List<Long> unSelectedIds = getUnselectedIds();
        boolean selectAll = true;
        for (NotificationInfo info : truelyInfos) {
            boolean checked = !unSelectedIds.contains(info.notificationId);
            if (selectAll && !checked) selectAll = false;
            if (NotificationUtils.isGuideItem(info)) {
                GuideItem guideItem = new GuideItem(activity, checked, info);
                guideItem.setCheckedChangeListener(itemCheckListener);
                items.add(0, guideItem);
                continue;
            }
            PromoItem promoItem = new PromoItem(activity, info, checked);
            promoItem.setCheckedChangeListener(itemCheckListener);
            items.add(promoItem);
        }
        if (!items.isEmpty()) {
            int count = truelyInfos.size();
            CountCheckItem countCheckItem = new CountCheckItem(activity, count, selectAll);
            countCheckItem.setCheckedChangeListener(headerCheckListener);
            items.add(0, countCheckItem);
        }
        // Replaces the adapter data; any header ad row is added back to the new list further down.
        adapter.updateDataSet(items);

        updateEmptyVisibility();
        updateClearButton();

        // On the first build an ad load starts. On later builds the existing ad row is put back at
        // the top, because updateDataSet has replaced the list.
        if (adHeaderItem == null) {
            loadAd("Notification");
        } else {
            items.add(0, adHeaderItem);
            adapter.notifyItemInserted(0);
        }
    }

    /**
     * Prepares the placement and releases any earlier header ad. A new load starts only when no
     * loader is pending; this field is shared with loadJunkAd, so each load blocks the other.
     */
    private void loadAd(final String placementName) {
        NativeAdManager2.getInstance().prepare("0_InFeed_NotificationFuntionPage");

        if (adHeaderItem != null) {
            adHeaderItem.release();
        }

        if (nativeAdLoader == null) {
            nativeAdLoader = NativeAdManager2.getInstance().createLoader(placementName);
            nativeAdLoader.load(1, new NativeAdLoader.LoadCallback() {
                @Override
                public void onLoadSuccess(NativeAdLoader adLoader, List<NativeAd4> ads) {
                    // Binds the first ad into a NativeAdView built from the ad layout and inserts
                    // it as row 0.
                    if (ads != null && !ads.isEmpty()) {
                        NativeAdView adView = new NativeAdView(activity);
                        View root = LayoutInflater.from(activity).inflate(R.layout.iq, null);
                        adView.setContentView(root.findViewById(R.id.c0));
                        adView.setAdActionView(root.findViewById(R.id.bj));
                        adView.setAdBodyView((TextView) root.findViewById(R.id.bo));
                        adView.setAdIconView((AcbNativeAdIconView) root.findViewById(R.id.c4));
                        adView.setAdTitleView((TextView) root.findViewById(R.id.ck));
                        adView.setAdChoiceView((ViewGroup) root.findViewById(R.id.bt));
                        adView.setAdPrimaryView((AcbNativeAdPrimaryView) root.findViewById(R.id.c9));

                        adView.bindAd(ads.get(0), "0_InFeed_NotificationFuntionPage");
                        adHeaderItem = new JunkAdItem(adView, ads.get(0), getUserVisibleHint());
                        items.add(0, adHeaderItem);
                        adapter.notifyItemInserted(0);
                        // Scrolls to the top only when the user is at or near it (first visible
                        // position 0 or 1), so the new ad row is seen without pulling a user who
                        // has scrolled down.
                        if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() <= 1) {
                            recyclerView.scrollToPosition(0);
                        }
                    }
                }

                @Override
                public void onLoadFailed(NativeAdLoader adLoader, AdError2 adError) {
                    // Clears the loader so later calls can load again. A failure on the
                    // "Notification" placement falls back to the placement returned by
                    // PlacementNameResolver.
                    nativeAdLoader = null;
                    if (adError != null && TextUtils.equals(placementName, "Notification")) {
                        loadAd(PlacementNameResolver.resolvePlacementName("NewManyInOne", "NewManyInOne"));
                    }
                }
            });
        }
    }

    /**
     * Reacts only to PromoItem rows and always returns false.
     */
    @Override
    public boolean onItemClick(int position) {
        if (position >= 0 && position < adapter.getItemCount()) {
            FlexItem item = adapter.getItem(position);
            if (item instanceof PromoItem) {
                PromoItem promoItem = (PromoItem) item;
                NotificationInfo info = promoItem.getItem();
                if (info != null) {
                    // Sends the notification's own content intent; if it is absent or cancelled,
                    // the app named by the tag is launched instead.
                    PendingIntent intent = info.contentIntent;
                    if (intent != null) {
                        try {
                            intent.send();
                        } catch (PendingIntent.CanceledException e) {
                            openApp(info.tag);
                        }
                    } else {
                        openApp(info.tag);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Does nothing when the package has no launch intent. FLAG_ACTIVITY_NEW_TASK is needed because
     * the start goes through the application context rather than an activity; any failure is
     * printed.
     */
    private void openApp(String packageName) {
        PackageManager manager = activity.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(packageName);
        if (i != null) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                activity.getApplicationContext().startActivity(i);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Shows the empty layout when the adapter holds no rows beyond its header items, and in that
     * case asks for the empty-state ad.
     */
    private void updateEmptyVisibility() {
        emptyLayout.setVisibility((adapter.getItemCount() - adapter.getHeaderItems().size() > 0) ? View.GONE : View.VISIBLE);
        if (emptyLayout.getVisibility() == View.VISIBLE) {
            loadJunkAd();
        }
    }

    /**
     * The button is clickable, with the vj background, when any PromoItem or GuideItem is checked;
     * otherwise it gets the ut background and is not clickable.
     */
    private void updateClearButton() {
        boolean hasSelect = false;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            FlexItem item = adapter.getItem(i);
            if (item instanceof PromoItem && ((PromoItem) item).getChecked()) {
                hasSelect = true;
                break;
            }

            if (item instanceof GuideItem && ((GuideItem) item).getChecked()) {
                hasSelect = true;
                break;
            }
        }
        if (hasSelect) {
            clearButton.setBackgroundResource(R.drawable.vj);
            clearButton.setClickable(true);
        } else {
            clearButton.setBackgroundResource(R.drawable.ut);
            clearButton.setClickable(false);
        }
    }

    /**
     * Keeps the header checkbox in step with the rows. Checking a row checks the header only if
     * every row is now checked, while unchecking any row unchecks the header. Each change persists
     * the unchecked ids and refreshes the button.
     */
    private CompoundButton.OnCheckedChangeListener itemCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Changes made while the adapter animates are ignored: nothing is saved and the header
            // is not updated.
            if (adapter.isAnimating()) return;
            if (isChecked) {
                boolean isAllChecked = true;
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    FlexItem item = adapter.getItem(i);
                    if (item instanceof PromoItem) {
                        PromoItem promoItem = (PromoItem) item;
                        if (!promoItem.getChecked()) {
                            isAllChecked = false;
                            break;
                        }
                    }

                    if (item instanceof GuideItem) {
                        GuideItem guideItem = (GuideItem) item;
                        if (!guideItem.getChecked()) {
                            isAllChecked = false;
                            break;
                        }
                    }
                }

                if (isAllChecked) {
                    for (int i = 0; i < adapter.getHeaderItems().size(); i++) {
                        FlexItem item = adapter.getItem(i);
                        if (item instanceof CountCheckItem) {
                            CountCheckItem countItem = (CountCheckItem) item;
                            if (!countItem.getChecked()) {
                                countItem.setChecked(true);
                                adapter.updateItem(countItem, null);
                            }
                        }
                    }
                }
            } else {
                for (int i = 0; i < adapter.getHeaderItems().size(); i++) {
                    FlexItem item = adapter.getItem(i);
                    if (item instanceof CountCheckItem) {
                        CountCheckItem countItem = (CountCheckItem) item;
                        if (countItem.getChecked()) {
                            countItem.setChecked(false);
                            adapter.updateItem(countItem, null);
                        }
                    }
                }
            }

            saveUnselectedIds();
            updateClearButton();
        }
    };

    /**
     * Copies the header's new state to every PromoItem and GuideItem, sets the button directly,
     * redraws all rows with notifyDataSetChanged, and persists the unchecked ids.
     */
    private CompoundButton.OnCheckedChangeListener headerCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (adapter.isAnimating()) return;
            if (isChecked) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    FlexItem item = adapter.getItem(i);
                    if (item instanceof PromoItem) {
                        PromoItem promoItem = (PromoItem) item;
                        if (!promoItem.getChecked()) {
                            promoItem.setChecked(true);
                        }
                    }
                    if (item instanceof GuideItem) {
                        GuideItem guideItem = (GuideItem) item;
                        if (!guideItem.getChecked()) {
                            guideItem.setChecked(true);
                        }
                    }
                }
                clearButton.setBackgroundResource(R.drawable.vj);
                clearButton.setClickable(true);
            } else {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    FlexItem item = adapter.getItem(i);
                    if (item instanceof PromoItem) {
                        PromoItem promoItem = (PromoItem) item;
                        if (promoItem.getChecked()) {
                            promoItem.setChecked(false);
                        }
                    }
                    if (item instanceof GuideItem) {
                        GuideItem guideItem = (GuideItem) item;
                        if (guideItem.getChecked()) {
                            guideItem.setChecked(false);
                        }
                    }
                }
                clearButton.setBackgroundResource(R.drawable.ut);
                clearButton.setClickable(false);
            }
            adapter.notifyDataSetChanged();
            saveUnselectedIds();
        }
    };

    /**
     * Deletes every stored row, with no selection, on a pool thread; failures are printed and the
     * adapter is not touched.
     */
    private void clearAllNotifications() {
        ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.getContentResolver().delete(JunkDataRepository.getContentUri(activity), null, null);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Returns at once for a null or empty list, so the IN clause always has at least one id.
     */
    private void clearSelected(final List<Long> ids) {
        if (ids == null || ids.isEmpty()) return;
        ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Builds "(id1, id2, ...)" for the IN selection.
                StringBuilder idListBuilder = new StringBuilder("(" + String.valueOf(ids.get(0)));
                for (int i = 1; i < ids.size(); i++) {
                    idListBuilder.append(", ").append(String.valueOf(ids.get(i)));
                }
                idListBuilder.append(")");

                try {
                    // The ids are written into the selection itself with no selection args; for
                    // example, ids [5, 9] give "id IN(5, 9)".
                    activity.getContentResolver().delete(JunkDataRepository.getContentUri(activity), "id IN" + idListBuilder, null);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Splits the saved comma list into ids. Tokens that fail to parse are printed and skipped, so
     * the empty default yields an empty list.
     */
    private List<Long> getUnselectedIds() {
        List<Long> list = new ArrayList<>();
        String savedString = prefs.getString("PREF_KEY_UN_SELECT_JUNK_NOTIFICATION_IDS", "");
        String[] splits = savedString.split(",");
        for (String split : splits) {
            try {
                list.add(Long.parseLong(split));
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return list;
    }

    /**
     * Overwrites the saved list with the ids of rows that are currently unchecked, for example
     * "12,40". Ids of rows no longer in the adapter are dropped.
     */
    private void saveUnselectedIds() {
        List<Long> list = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            FlexItem item = adapter.getItem(i);
            if (item instanceof PromoItem) {
                PromoItem promoItem = (PromoItem) item;
                if (!promoItem.getChecked()) {
                    list.add(promoItem.getItem().notificationId);
                }
            }
            if (item instanceof GuideItem) {
                GuideItem guideItem = (GuideItem) item;
                if (!guideItem.getChecked()) {
                    list.add(guideItem.getItem().notificationId);
                }
            }
        }
        prefs.putString("PREF_KEY_UN_SELECT_JUNK_NOTIFICATION_IDS", TextUtils.join(",", list));
    }

    private void clearUnselectedIds() {
        prefs.putString("PREF_KEY_UN_SELECT_JUNK_NOTIFICATION_IDS", "");
    }

    /**
     * Starts only when no loader is pending and no empty-state ad is held, so repeated empty
     * updates do not stack loads.
     */
    private void loadJunkAd() {
        NativeAdManager2.getInstance().prepare("0_InFeed_NotificationFuntionPage");
        if (nativeAdLoader == null && junkAd == null) {
            nativeAdLoader = NativeAdManager2.getInstance().createLoader("Notification");
            nativeAdLoader.load(1, new NativeAdLoader.LoadCallback() {
                @Override
                public void onLoadSuccess(NativeAdLoader adLoader, List<NativeAd4> ads) {
                    // Clears the loader on success as well, which lets a later call load again
                    // after the ad is released.
                    nativeAdLoader = null;
                    if (ads != null && !ads.isEmpty()) {
                        junkAd = ads.get(0);
                        NativeAdView adView = new NativeAdView(activity);
                        View root = LayoutInflater.from(activity).inflate(R.layout.iq, null);
                        adView.setContentView(root);
                        adView.setAdActionView(root.findViewById(R.id.bj));
                        adView.setAdBodyView((TextView) root.findViewById(R.id.bo));
                        adView.setAdIconView((AcbNativeAdIconView) root.findViewById(R.id.c4));
                        adView.setAdTitleView((TextView) root.findViewById(R.id.ck));
                        adView.setAdChoiceView((ViewGroup) root.findViewById(R.id.bt));
                        // A click releases this ad and immediately loads a replacement into the
                        // same container.
                        junkAd.setAdClickListener(new NativeAd4.AdClickListener() {
                            @Override
                            public void onAdClicked(AdClickEvent adClickEvent) {
                                junkAd.release();
                                junkAd = null;
                                loadJunkAd();
                                EventLogger.logEvent("NotiOrganizer_Junk_Ads_Clicked");
                            }
                        });
                        adContainer.setVisibility(View.VISIBLE);
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                        adView.bindAd(junkAd, "0_InFeed_NotificationFuntionPage");
                        // Logs the viewed event here only if the page is already visible;
                        // setUserVisibleHint covers the case where it becomes visible later.
                        if (getUserVisibleHint() && !junkAdsViewed) {
                            junkAdsViewed = true;
                            EventLogger.logEvent("NotiOrganizer_Junk_Ads_Viewed");
                        }
                    }
                }

                @Override
                public void onLoadFailed(NativeAdLoader adLoader, AdError2 adError) {
                    nativeAdLoader = null;
                }
            });
        }
    }

    /**
     * Inserts the guide row on a pool thread with placeholder title and text. It is stored as read
     * when the page is visible and unread otherwise, then refreshData shows it.
     */
    private void insertGuideItem() {
        ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("package_name", "GUIDE_ITEM_PACKAGE_NAME_JUNK_NOTIFICATION");
                values.put("title", " ");
                values.put("text", " ");
                values.put("post_time", System.currentTimeMillis());
                if (getUserVisibleHint()) {
                    values.put("notification_read_status", 1);
                } else {
                    values.put("notification_read_status", 0);
                }
                values.put("notification_type", 0);
                activity.getContentResolver().insert(JunkDataRepository.getContentUri(activity), values);
                refreshData();
            }
        });
    }

    /**
     * Returns if the view is null or the animation is already running. It stores the shown flag
     * first, so the end-of-list trigger never starts it again.
     */
    private void playGuideAnimation(final View v) {
        if (v == null) return;
        if (guideAnimating) return;

        EventLogger.logEvent("NotiOrganizer_JunkBtnClickGuideAnim_Viewed");
        prefs.putBoolean("PREF_KEY_HAS_CLEANED_TAB_SHOWED", true);
        guideAnimating = true;
        guideShowing = true;

        // Scale from 0 to 1 over 360 ms runs together with translationSet1, a lift to -8 dp over
        // 240 ms and a settle at -4 dp over 320 ms; translationSet2 starts once all of these end.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", 0F, 1F);
        scaleX.setInterpolator(PathInterpolatorCompat.create(0F, 0F, 0.2F, 1F));
        scaleX.setDuration(360L);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", 0F, 1F);
        scaleY.setInterpolator(PathInterpolatorCompat.create(0F, 0F, 0.2F, 1F));
        scaleY.setDuration(360L);

        ObjectAnimator move1 = ObjectAnimator.ofFloat(v, "translationY", 0F, ResourceUtils.dpToPx(-8));
        move1.setDuration(240L);

        ObjectAnimator move2 = ObjectAnimator.ofFloat(v, "translationY", ResourceUtils.dpToPx(-8), ResourceUtils.dpToPx(-4));
        move2.setDuration(320L);

        final AnimatorSet translationSet1 = new AnimatorSet();
        translationSet1.setInterpolator(PathInterpolatorCompat.create(0.4F, 0F, 0.2F, 1F));
        translationSet1.play(move1).before(move2);

        // Each bounce of translationSet2 goes from -4 dp to -11 dp and back to -4 dp over 560 ms.
        ObjectAnimator move3 = ObjectAnimator.ofFloat(v, "translationY", ResourceUtils.dpToPx(-4), ResourceUtils.dpToPx(-11));
        move3.setDuration(280L);
        ObjectAnimator move4 = ObjectAnimator.ofFloat(v, "translationY", ResourceUtils.dpToPx(-11), ResourceUtils.dpToPx(-4));
        move4.setDuration(280L);
        final AnimatorSet translationSet2 = new AnimatorSet();
        translationSet2.play(move3).before(move4);
        translationSet2.setInterpolator(PathInterpolatorCompat.create(0.4F, 0F, 0.2F, 1F));
        translationSet2.addListener(new AnimatorListenerAdapter() {
            // Counts finished runs of translationSet2 across restarts, because the same listener
            // stays attached to the set.
            int step = 0;

            @Override
            public void onAnimationStart(Animator animation) {
                // Shows the hint when each run starts, since the scale animators have already
                // animated it up from 0.
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Shows the activity's guide overlay after every bounce.
                activity.setGuideOverlayVisibility(View.VISIBLE);
                ++step;
                // Bounce three more times, then stop.
                switch (step) {
                    case 1:
                        translationSet2.start();
                        break;
                    case 2:
                        // The second restart waits 600 ms; the delay is reset to 0 for the third
                        // so the next run starts at once, and after the fourth run guideAnimating
                        // is cleared.
                        translationSet2.setStartDelay(600);
                        translationSet2.start();
                        break;
                    case 3:
                        translationSet2.setStartDelay(0);
                        translationSet2.start();
                        break;
                    default:
                        guideAnimating = false;
                        break;
                }
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translationSet1).with(scaleX).with(scaleY).before(translationSet2);
        animatorSet.start();
    }
}

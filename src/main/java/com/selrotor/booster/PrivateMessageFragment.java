/*
 * Shows stored private-message notifications in a RecyclerView, grouped by package under a
 * select-all counter row, lets the user check and delete them, and mixes native ad cards into the
 * groups. Content observers registered in onCreate trigger either a full reload (reloadData, then
 * rebuildItems on the handler thread) or an append of the newest row (refreshList, then
 * appendItem). Deletions go to the content provider on a background executor. Checked rows are
 * mirrored into inter-process preferences as a comma-separated id list, so rebuildItems can
 * restore them. The lists items, messageItems and groups and the map adSlots are shared state that
 * rebuildItems resets and the ad helpers extend; ad loading is gated by the single adLoader field
 * and the scroll state.
 */
package com.selrotor.booster;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import com.bridazo.test.module.notificationcenter.homepage.view.PrivateMessageSelectAppsView;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

/**
 * Fragment hosted by NotificationOrganizerActivity; onAttach casts the context to that type, so
 * any other host throws ClassCastException. It is also the adapter's click listener, so taps on
 * rows reach onItemClick.
 */
public class PrivateMessageFragment extends Fragment implements ItemAdapter2.ItemClickListener {
    // Key under which the ad card shown at the top of the list is kept in adSlots.
    private static final SelectableHeaderItem placeholderKey = null;
    /**
     * Created in createView with no items; rebuildItems fills it through updateDataSet.
     */
    private ItemAdapter2<FlexItem> adapter;
    private NotificationOrganizerActivity activity;
    private RecyclerView recyclerView;
    private Button deleteButton;
    /**
     * Bound to the looper of the thread that creates the fragment; background loads post their
     * results through it, so list changes run on that thread.
     */
    private Handler mainHandler = new Handler();
    private InterProcessPreferences prefs;
    /**
     * True between onPause and onResume; while set, appendItem skips the tab badge refresh.
     */
    private boolean paused;
    /**
     * Set by the delete button so all three observers ignore the provider changes that follow a
     * delete; only onResume clears it.
     */
    private boolean suppressRefresh;
    /**
     * Keeps the page-viewed event to one report, whichever of onCreate, setUserVisibleHint or
     * guideObserver gets there first.
     */
    private boolean enterReported;
    private LinearLayout emptyView;
    private FrameLayout adContainer;
    private PrivateMessageSelectAppsView selectAppsView;
    private NativeAdLoader adLoader;
    private NativeAd4 privateAd;
    /**
     * Keeps the private-ad viewed event to one report per fragment instance.
     */
    private boolean privateAdShown;
    /**
     * Last state seen by scrollListener; while it is not idle, loadNextAd parks new ads in
     * pendingAds instead of inserting them.
     */
    private int scrollState;
    /**
     * Set to "default" by placeAds and read by createAdView and scrollListener; it stays null
     * until the first placeAds run.
     */
    private String layoutStyle;
    /**
     * Written as a side effect of createAdView; each PrivateAdItem is constructed right after
     * createAdView, so it receives the layout matching its view.
     */
    private int cardLayoutRes;
    /**
     * Guide row built for the special notification; it is not cleared by rebuildItems and adds one
     * to the counter in appendItem.
     */
    private GuideItem pinnedItem;
    /**
     * Number of in-feed ads obtained so far; each new card gets it as its ordinal, and
     * scrollListener uses it to cap further loads.
     */
    private int insertedAdCount;
    // Ads loaded while the list was scrolling, inserted once scrolling stops.
    private Map<NativeAdView, NativeAd4> pendingAds = new HashMap<>();
    /**
     * Expanded flag per package name, written by each group's callback and read when that
     * package's group is built again; a missing entry means expanded.
     */
    private Map<String, Boolean> groupStates = new HashMap<>();
    /**
     * Backing list handed to the adapter; rebuildItems refills it, and appendItem and the ad
     * helpers insert into it directly.
     */
    private List<FlexItem> items = new ArrayList<>();
    /**
     * Top-level message headers in list order; ad cards are placed by index into this list.
     */
    private List<SelectableHeaderItem> messageItems = new ArrayList<>();
    /**
     * Package groups in list order; appendItem searches it for the group of a new row.
     */
    private List<PackageGroupItem> groups = new ArrayList<>();
    // Ad cards keyed by the message they are placed after.
    private Map<SelectableHeaderItem, PrivateAdItem> adSlots = new LinkedHashMap<>();
    /**
     * Registered for the notification URI with descendants, so any change under it rebuilds the
     * whole list, unless a delete is in progress or the activity is finishing.
     */
    private ContentObserver dataObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean z) {
            super.onChange(z);
            if (!suppressRefresh && !activity.isFinishing()) {
                reloadData();
            }
        }
    };
    /**
     * Private-message changes usually append just the newest row through refreshList rather than
     * rebuilding.
     */
    private ContentObserver refreshObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean z) {
            super.onChange(z);
            if (!suppressRefresh && !activity.isFinishing()) {
                refreshList();
            }
        }
    };
    /**
     * Does work only while the activity is in guide page mode with the app-picker view present: it
     * turns that mode off, hides the view and reloads, so it acts at most once until guidePageMode
     * is set again.
     */
    private ContentObserver guideObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean z) {
            super.onChange(z);
            if (!suppressRefresh && !activity.isFinishing() && activity.guidePageMode && selectAppsView != null) {
                activity.guidePageMode = false;
                selectAppsView.setVisibility(View.GONE);
                reloadData();
                if (!enterReported && getUserVisibleHint()) {
                    EventLogger.logEvent("NotiOrganizer_DetailPage_Viewed",
                            "Content", "PrivateMessage", "Entrance",
                            activity.getIntent().getStringExtra("EXTRA_ENTER_ORGANIZER_BLOCK_ORIGIN_NAME"),
                            "PrivateMsg_Number", String.valueOf(JunkDataRepository.getPrivateMessageCount(false)));
                    enterReported = true;
                }
            }
        }
    };
    /**
     * Select-all toggle on the counter row: it sets the new state on every top-level header, every
     * group and its header sub-items, and the guide row, then updates the delete button, redraws
     * and persists the selection.
     */
    private CompoundButton.OnCheckedChangeListener selectAllListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // Every check listener ignores changes while the adapter animates.
            if (adapter.isAnimating()) return;
            if (checked) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    FlexItem item = adapter.getItem(i);
                    if (item instanceof SelectableHeaderItem) {
                        SelectableHeaderItem header = (SelectableHeaderItem) item;
                        if (!header.isChecked()) {
                            header.setChecked(true);
                        }
                    }
                    if (item instanceof PackageGroupItem) {
                        PackageGroupItem group = (PackageGroupItem) item;
                        group.setChecked(true);
                        // Sub-items are read from the group itself rather than from the adapter,
                        // so every header in the group is set whether or not the group is
                        // expanded.
                        for (ExpandableItem subItem : group.getSubItems()) {
                            if (subItem instanceof SelectableHeaderItem) {
                                SelectableHeaderItem header = (SelectableHeaderItem) subItem;
                                if (!header.isChecked()) {
                                    header.setChecked(true);
                                }
                            }
                        }
                    }
                    if (item instanceof GuideItem) {
                        GuideItem guide = (GuideItem) item;
                        if (!guide.getChecked()) {
                            guide.setChecked(true);
                        }
                    }
                }
                // Something is now selected, so the delete button gets the active background and
                // accepts clicks.
                deleteButton.setBackgroundResource(R.drawable.vz);
                deleteButton.setClickable(true);
            } else {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    FlexItem item = adapter.getItem(i);
                    if (item instanceof SelectableHeaderItem) {
                        SelectableHeaderItem header = (SelectableHeaderItem) item;
                        if (header.isChecked()) {
                            header.setChecked(false);
                        }
                    }
                    if (item instanceof PackageGroupItem) {
                        PackageGroupItem group = (PackageGroupItem) item;
                        group.setChecked(false);
                        for (ExpandableItem subItem : group.getSubItems()) {
                            if (subItem instanceof SelectableHeaderItem) {
                                SelectableHeaderItem header = (SelectableHeaderItem) subItem;
                                if (header.isChecked()) {
                                    header.setChecked(false);
                                }
                            }
                        }
                    }
                    if (item instanceof GuideItem) {
                        GuideItem guide = (GuideItem) item;
                        if (guide.getChecked()) {
                            guide.setChecked(false);
                        }
                    }
                }
                deleteButton.setBackgroundResource(R.drawable.ut);
                deleteButton.setClickable(false);
            }
            // A full redraw is used because any number of rows may have changed; saveSelectedIds
            // then stores ids of checked rows the adapter reports.
            adapter.notifyDataSetChanged();
            saveSelectedIds();
        }
    };
    /**
     * Shared by every header row and the guide row; keeps the counter checkbox and each group
     * checkbox consistent with the rows after one row changes.
     */
    private CompoundButton.OnCheckedChangeListener itemCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if (adapter.isAnimating()) return;
            // Unchecking any row clears the counter checkbox (only the first CountCheckItem is
            // examined), then every group is recomputed: it stays checked only if none of its
            // header sub-items is unchecked. Example: a group holding A checked and B unchecked
            // ends unchecked.
            if (!checked) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    FlexItem item = adapter.getItem(i);
                    if (item instanceof CountCheckItem) {
                        CountCheckItem countItem = (CountCheckItem) item;
                        if (countItem.getChecked()) {
                            countItem.setChecked(false);
                            adapter.updateItem(countItem, null);
                        }
                        break;
                    }
                }
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (adapter.getItem(i) instanceof PackageGroupItem) {
                        PackageGroupItem group = (PackageGroupItem) adapter.getItem(i);
                        boolean allChecked = true;
                        for (int j = 0; j < group.getSubItemsCount(); j++) {
                            if (group.getSubItem(j) instanceof SelectableHeaderItem
                                    && !((SelectableHeaderItem) group.getSubItem(j)).isChecked()) {
                                allChecked = false;
                                break;
                            }
                        }
                        group.setChecked(allChecked);
                    }
                }
            } else {
                // Checking a row recomputes groups the same way and checks the counter row only
                // when no top-level header, guide row or grouped header is left unchecked.
                boolean allChecked = true;
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    FlexItem item = adapter.getItem(i);
                    if (item instanceof SelectableHeaderItem && !((SelectableHeaderItem) item).isChecked()) {
                        allChecked = false;
                    }
                    if (item instanceof GuideItem && !((GuideItem) item).getChecked()) {
                        allChecked = false;
                    }
                    if (item instanceof PackageGroupItem) {
                        PackageGroupItem group = (PackageGroupItem) item;
                        boolean groupChecked = true;
                        for (int j = 0; j < group.getSubItemsCount(); j++) {
                            if (group.getSubItem(j) instanceof SelectableHeaderItem
                                    && !((SelectableHeaderItem) group.getSubItem(j)).isChecked()) {
                                groupChecked = false;
                                allChecked = false;
                                break;
                            }
                        }
                        group.setChecked(groupChecked);
                    }
                }
                if (allChecked) {
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        FlexItem item = adapter.getItem(i);
                        if (item instanceof CountCheckItem) {
                            CountCheckItem countItem = (CountCheckItem) item;
                            if (!countItem.getChecked()) {
                                countItem.setChecked(true);
                                adapter.updateItem(countItem, null);
                            }
                            break;
                        }
                    }
                }
            }
            // The button state is derived from the redrawn rows before the selection is persisted.
            adapter.notifyDataSetChanged();
            updateSelectButton();
            saveSelectedIds();
        }
    };
    /**
     * Ads loaded while the list moves wait in pendingAds; on the change from moving to idle one of
     * them is bound and inserted, then another ad may be requested.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Only the first idle callback after motion acts; repeated idle callbacks skip to the
            // final assignment.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                scrollState = newState;
                Iterator<Map.Entry<NativeAdView, NativeAd4>> it = pendingAds.entrySet().iterator();
                // At most one pending ad is inserted per stop, in HashMap iteration order; the
                // rest wait for later stops.
                if (it.hasNext()) {
                    Map.Entry<NativeAdView, NativeAd4> entry = it.next();
                    entry.getKey().bindAd(entry.getValue(), "0_InFeed_NotificationFuntionPage");
                    it.remove();
                    PrivateAdItem adItem = new PrivateAdItem(entry.getKey(), entry.getValue(), insertedAdCount, cardLayoutRes, getUserVisibleHint());
                    addAdCard(adItem);
                }
                // layoutStyle is empty until placeAds has run, and no further ad is requested
                // before then.
                if (TextUtils.isEmpty(layoutStyle)) return;
                // adSlots is a LinkedHashMap, so walking to its last key yields the anchor of the
                // most recently placed card.
                SelectableHeaderItem lastAdKey = null;
                Iterator<SelectableHeaderItem> keyIt = adSlots.keySet().iterator();
                while (keyIt.hasNext()) {
                    lastAdKey = keyIt.next();
                }
                // Load another ad when enough messages follow the last ad card.
                int remaining = messageItems.size() - messageItems.indexOf(lastAdKey);
                // Example: 20 messages with the last card after index 2 give remaining 18, and the
                // cap (20 + 4) / 7 = 3 allows a load while fewer than 3 ads were obtained. If the
                // anchor is not in messageItems, indexOf returns -1 and remaining becomes size +
                // 1.
                if (remaining > 7 && insertedAdCount < (messageItems.size() + 4) / 7) {
                    loadNextAd("Notification");
                }
            }
            scrollState = newState;
        }
    };

    /**
     * Reports page-viewed once when shown outside guide mode (activity is null before onAttach,
     * hence the check), reports the private ad as viewed once if it is loaded, and forwards the
     * new visibility to every placed ad card.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!enterReported && isVisibleToUser && activity != null && !activity.guidePageMode) {
            EventLogger.logEvent("NotiOrganizer_DetailPage_Viewed",
                    "Content", "PrivateMessage", "Entrance",
                    activity.getIntent().getStringExtra("EXTRA_ENTER_ORGANIZER_BLOCK_ORIGIN_NAME"),
                    "PrivateMsg_Number", String.valueOf(JunkDataRepository.getPrivateMessageCount(false)));
            enterReported = true;
        }
        if (!privateAdShown && isVisibleToUser && privateAd != null) {
            privateAdShown = true;
            EventLogger.logEvent("NotiOrganizer_Private_Ads_Viewed", "1");
        }
        Set<Map.Entry<SelectableHeaderItem, PrivateAdItem>> entries = adSlots.entrySet();
        for (Map.Entry<SelectableHeaderItem, PrivateAdItem> entry : entries) {
            entry.getValue().setVisible(isVisibleToUser);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached for the fragment's lifetime; most methods reach resources, the content resolver
        // and activity flags through it.
        activity = (NotificationOrganizerActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_notification_center_activity");

        // Observers are registered with notifyForDescendants true, so changes on sub-URIs of each
        // data URI also arrive.
        activity.getContentResolver().registerContentObserver(JunkDataRepository.getNotificationUri(activity), true, dataObserver);
        activity.getContentResolver().registerContentObserver(JunkDataRepository.getPrivateMessageUri(activity), true, refreshObserver);
        activity.getContentResolver().registerContentObserver(JunkDataRepository.getGuideUri(activity), true, guideObserver);

        if (!enterReported && !activity.guidePageMode && getUserVisibleHint()) {
            EventLogger.logEvent("NotiOrganizer_DetailPage_Viewed",
                    "Content", "PrivateMessage", "Entrance",
                    activity.getIntent().getStringExtra("EXTRA_ENTER_ORGANIZER_BLOCK_ORIGIN_NAME"),
                    "PrivateMsg_Number", String.valueOf(JunkDataRepository.getPrivateMessageCount(false)));
            enterReported = true;
        }

        // guideShown is 1 when the guide row was already inserted by an earlier creation.
        final int guideShown = prefs.getBoolean("PREF_KEY_HAS_INSERT_PRIVATE_MESSAGE_GUIDE_DATA", false) ? 1 : 0;
        // The guide row is inserted at most once: the flag below is written on every creation, so
        // a creation in guide mode also prevents any later insert.
        if (guideShown == 0 && !activity.guidePageMode) {
            insertGuideItem();
        }
        prefs.putBoolean("PREF_KEY_HAS_INSERT_PRIVATE_MESSAGE_GUIDE_DATA", true);
    }

    @Override
    public void onResume() {
        // Clearing suppressRefresh here re-enables the observers after a delete, and the reload
        // brings the list in line with the provider.
        super.onResume();
        paused = false;
        suppressRefresh = false;
        reloadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only marks paused; the observers stay registered until onDestroy.
        paused = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return createView(inflater, viewGroup);
    }

    private View createView(LayoutInflater inflater, ViewGroup parent) {
        // Inflates the page, shows the app picker in guide mode, wires the list, the adapter and
        // the delete button, and registers the scroll listener.
        View view = inflater.inflate(R.layout.i2, parent, false);
        if (activity.guidePageMode) {
            selectAppsView = view.findViewById(R.id.azz);
            selectAppsView.setVisibility(View.VISIBLE);
            // Picking apps shows the settings icon, clears guide data, reloads this list,
            // refreshes the junk tab badge and shows the settings guide once.
            selectAppsView.setOnSelectAppsButtonClickListener(new PrivateMessageSelectAppsView.SelectAppsListener() {
                @Override
                public void onSelectAppsClick() {
                    activity.showSettingIcon();
                    resetGuide();
                    reloadData();
                    activity.refreshTabBadge(activity.junkTabIndex);
                    activity.showSettingGuideOnce();
                }
            });
        }
        recyclerView = view.findViewById(R.id.atm);
        deleteButton = view.findViewById(R.id.sh);
        adapter = new ItemAdapter2<>(null, this);
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        // setHasFixedSize lets the RecyclerView skip relayout of itself when only adapter contents
        // change.
        recyclerView.setHasFixedSize(true);

        emptyView = view.findViewById(R.id.a2c);
        adContainer = view.findViewById(R.id.a2d);

        adapter.setAnimationOnScrolling(true).setAnimationOnReverseScrolling(true).initialize();
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.isAnimating()) return;
                // The button is disabled and the observers muted before deleting, so the provider
                // notifications caused by this delete do not reload the list the handler is
                // editing.
                deleteButton.setClickable(false);
                suppressRefresh = true;
                List<Integer> removePositions = new ArrayList<>();
                List<Long> removeIds = new ArrayList<>();
                int checkedCount = 0;
                int totalSelectable = 0;
                // Only headers inside groups and guide rows count as selectable; ad cards are
                // skipped. A checked header's id is queued for deletion, and its adapter position
                // only when its group is expanded; a group whose headers are all checked is
                // removed as well.
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    FlexItem item = adapter.getItem(i);
                    if (item instanceof PackageGroupItem) {
                        PackageGroupItem group = (PackageGroupItem) item;
                        for (int j = 0; j < group.getSubItemsCount(); j++) {
                            if (group.getSubItem(j) instanceof SelectableHeaderItem) {
                                totalSelectable++;
                            }
                        }
                        boolean allChecked = true;
                        for (int j = 0; j < group.getSubItemsCount(); j++) {
                            if (group.getSubItem(j) instanceof SelectableHeaderItem) {
                                SelectableHeaderItem header = (SelectableHeaderItem) group.getSubItem(j);
                                if (!header.isChecked()) {
                                    allChecked = false;
                                } else {
                                    checkedCount++;
                                    removeIds.add(header.getItem().notificationId);
                                    if (group.isExpanded()) {
                                        removePositions.add(adapter.getPosition(header));
                                    }
                                }
                            }
                        }
                        if (allChecked) {
                            removePositions.add(i);
                        }
                    }
                    // A guide row counts toward totalSelectable whether checked or not, and is
                    // removed only when checked.
                    if (item instanceof GuideItem) {
                        GuideItem guide = (GuideItem) item;
                        if (guide.getChecked()) {
                            removePositions.add(i);
                            removeIds.add(guide.getItem().notificationId);
                            checkedCount++;
                        }
                        totalSelectable++;
                    }
                }
                // Example: groups of 3 and 2 headers plus a guide row give totalSelectable 6;
                // checking all 6 deletes every private message and also removes the counter row,
                // placed first in removePositions, while checking 4 deletes only those 4 ids.
                if (checkedCount != 0) {
                    if (checkedCount == totalSelectable) {
                        EventLogger.logEvent("NotiOrganizer_DetailPage_BtnRemove_Clicked",
                                "Content", "PrivateMessage", "Entrance",
                                activity.getIntent().getStringExtra("EXTRA_ENTER_ORGANIZER_BLOCK_ORIGIN_NAME"),
                                "ClearNumber", "PrivateMessage_ClearAll");
                        deleteAllMessages();
                        for (int i = 0; i < adapter.getItemCount(); i++) {
                            if (adapter.getItem(i) instanceof CountCheckItem) {
                                removePositions.add(0, i);
                                break;
                            }
                        }
                    } else {
                        EventLogger.logEvent("NotiOrganizer_DetailPage_BtnRemove_Clicked",
                                "Content", "PrivateMessage", "Entrance",
                                activity.getIntent().getStringExtra("EXTRA_ENTER_ORGANIZER_BLOCK_ORIGIN_NAME"),
                                "ClearNumber", "PrivateMsg_ClearSome");
                        deleteMessages(removeIds);
                    }
                    adapter.removeItems(removePositions);
                    final int totalDeleted = checkedCount;
                    // After 400 ms, unless the activity is finishing, a promote screen opens with
                    // the deleted count, using the plural string when more than one row went.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!activity.isFinishing()) {
                                PromoteUtil.startPromoteActivity(
                                        activity,
                                        "NotificationOrganizer",
                                        activity.getString(R.string.ez),
                                        activity.getString(R.string.a0o),
                                        totalDeleted > 1
                                                ? activity.getString(R.string.zp, totalDeleted)
                                                : activity.getString(R.string.zq, totalDeleted));
                            }
                        }
                    }, 400L);
                    // The checked rows are gone, so the stored selection is emptied to keep
                    // rebuildItems from restoring stale ids.
                    clearSelectedIds();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        recyclerView.addOnScrollListener(scrollListener);
        return view;
    }

    /**
     * Clears the stored guide flags and every guide key, then asks the activity to refresh the
     * junk fragment.
     */
    private void resetGuide() {
        JunkDataRepository.resetGuideFlags();
        List<String> guideKeys = JunkDataRepository.getGuideKeys();
        for (String key : guideKeys) {
            JunkDataRepository.removeGuideKey(key);
        }
        activity.refreshJunkFragment();
    }

    /**
     * With an empty list there is nothing to append to, so a full reload runs; otherwise only the
     * latest notification is read off the main thread and appended.
     */
    private void refreshList() {
        if (items.isEmpty()) {
            reloadData();
        } else {
            ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final NotificationInfo info = JunkDataRepository.loadLatestNotification();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            appendItem(info);
                        }
                    });
                }
            });
        }
    }

    /**
     * The load runs on the shared executor and the rebuild is posted back to mainHandler. The
     * badge refresh is posted separately and right away, so it can run before the rebuild
     * finishes.
     */
    private void reloadData() {
        ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<NotificationInfo> infos = JunkDataRepository.loadNotifications(true);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        rebuildItems(infos);
                    }
                });
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.refreshTabBadge(activity.privateTabIndex);
            }
        });
    }

    /**
     * Rebuilds items from scratch: a guide row for the special notification, one group per package
     * holding its headers, and a counter row on top; then refreshes derived lists, the empty view,
     * the button and the ad cards.
     */
    private void rebuildItems(List<NotificationInfo> infos) {
        items.clear();
        boolean allChecked = true;
        // Ids saved by saveSelectedIds restore each row's checked state across rebuilds.
        List<Long> selectedIds = loadSelectedIds();
        for (NotificationInfo info : infos) {
            boolean isSelected = selectedIds.contains(info.notificationId);
            // allChecked ends true only if every loaded notification's id was in the saved
            // selection.
            if (allChecked && !isSelected) {
                allChecked = false;
            }
            // The special notification becomes the guide row at index 0; pinnedItem always refers
            // to the last one seen.
            if (NotificationUtils.isSpecialNotification(info)) {
                pinnedItem = new GuideItem(activity, isSelected, info);
                pinnedItem.setCheckedChangeListener(itemCheckListener);
                items.add(0, pinnedItem);
            } else {
                boolean groupExists = false;
                PackageGroupItem group = null;
                // Linear search for a group with the same package (info.tag), so rows of one
                // package share a group whatever their order in infos.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i) instanceof PackageGroupItem
                            && TextUtils.equals(((PackageGroupItem) items.get(i)).getPackageName(), info.tag)) {
                        group = (PackageGroupItem) items.get(i);
                        groupExists = true;
                        break;
                    }
                }
                if (!groupExists) {
                    group = new PackageGroupItem(activity, info);
                    // A new group starts checked and is unchecked as soon as one of its headers is
                    // unselected, so it ends checked only when all its headers were selected.
                    group.setChecked(true);
                    group.setOnCheckedChangeListener(new GroupCheckListener(group.getPackageName()));
                    group.setCallback(new PackageGroupItem.PackageListener() {
                        @Override
                        public void onPackageDeselected(String pkgName) {
                            groupStates.put(pkgName, true);
                        }

                        @Override
                        public void onPackageSelected(String pkgName) {
                            groupStates.put(pkgName, false);
                        }
                    });
                    Boolean savedState = groupStates.get(info.tag) == null ? true : groupStates.get(info.tag);
                    group.setExpanded(savedState);
                    items.add(group);
                }

                SelectableHeaderItem header = new SelectableHeaderItem(info, isSelected);
                header.setCheckedChangeListener(itemCheckListener);
                header.setPackageGroup(group);
                group.addSubItem(header);

                if (!isSelected) {
                    group.setChecked(false);
                }
            }
        }
        // The counter row goes to index 0, ahead of the guide row, only when something is shown;
        // its count is infos.size(), so it includes the guide row.
        if (items.size() != 0) {
            int count = infos.size();
            CountCheckItem checkItem = new CountCheckItem(activity, count, allChecked);
            checkItem.setCheckedChangeListener(selectAllListener);
            items.add(0, checkItem);
        }
        adapter.updateDataSet(items);
        // messageItems and groups are collected from the top-level entries of items after the
        // adapter update.
        messageItems.clear();
        groups.clear();

        for (FlexItem item : items) {
            if (item instanceof SelectableHeaderItem) {
                SelectableHeaderItem header = (SelectableHeaderItem) item;
                messageItems.add(header);
            } else if (item instanceof PackageGroupItem) {
                PackageGroupItem group = (PackageGroupItem) item;
                groups.add(group);
            }
        }
        // placeAds runs last because it relies on messageItems and groups collected just above.
        updateEmptyView();
        updateSelectButton();
        placeAds(items);
    }

    /**
     * Chooses where ad cards go after a rebuild: the top slot when only a guide row exists, the
     * previous anchors when cards exist, or a first load otherwise.
     */
    private void placeAds(List<FlexItem> items) {
        // layoutStyle is reset on each rebuild; createAdView and scrollListener read it.
        layoutStyle = "default";
        // With no message headers but a guide row, a cached top card is re-added at position 0,
        // otherwise a top ad is loaded.
        if (messageItems.isEmpty() && pinnedItem != null) {
            if (adSlots.get(placeholderKey) != null) {
                items.add(0, adSlots.get(placeholderKey));
                adapter.notifyItemInserted(0);
            } else {
                loadTopAd("Notification");
            }
        } else {
            // Existing cards are reattached after the same message they followed before; a card
            // whose anchor left items is released and dropped. If an anchor is in items but not
            // found among adapter items, the method returns and leaves the remaining slots as they
            // are.
            if (!adSlots.isEmpty()) {
                Iterator<Map.Entry<SelectableHeaderItem, PrivateAdItem>> it = adSlots.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<SelectableHeaderItem, PrivateAdItem> entry = it.next();
                    if (items.contains(entry.getKey())) {
                        SelectableHeaderItem adKey = null;
                        for (int i = 0; i < adapter.getItemCount(); i++) {
                            if (adapter.getItem(i) instanceof SelectableHeaderItem
                                    && adapter.getItem(i).equals(entry.getKey())) {
                                adKey = (SelectableHeaderItem) adapter.getItem(i);
                                break;
                            }
                        }
                        if (adKey != null) {
                            PackageGroupItem group = adKey.getPackageGroup();
                            insertAdIntoGroup(group.getSubItemIndex(adKey) + 1, group, entry.getValue());
                        } else {
                            return;
                        }
                    } else {
                        entry.getValue().release();
                        it.remove();
                    }
                }
            } else {
                // No cards yet: the first in-feed ad is requested, and a second one only when
                // layoutStyle is "notistyle" and more than five items exist.
                loadNextAd("Notification");
                if (TextUtils.equals(layoutStyle, "notistyle") && items.size() > 5) {
                    loadNextAd("Notification");
                }
            }
        }
    }

    /**
     * Loads the card kept under placeholderKey at the top of the list; nothing happens while
     * another load holds adLoader.
     */
    private void loadTopAd(final String placement) {
        NativeAdManager2.getInstance().registerPlacement("0_InFeed_NotificationFuntionPage");
        if (adLoader == null) {
            adLoader = NativeAdManager2.getInstance().createLoader(placement);
            adLoader.load(1, new NativeAdLoader.LoadCallback() {
                @Override
                public void onLoadSuccess(NativeAdLoader adLoader, List<NativeAd4> nativeAds) {
                    if (nativeAds != null && !nativeAds.isEmpty()) {
                        NativeAdView adView = createAdView();
                        adView.bindAd(nativeAds.get(0), "0_InFeed_NotificationFuntionPage");
                        // Ordinal 0 and a hidden ad view distinguish the top card from in-feed
                        // cards.
                        PrivateAdItem adItem = new PrivateAdItem(adView, nativeAds.get(0), 0, cardLayoutRes, getUserVisibleHint());
                        adItem.setHideAdView(true);
                        // The previous top card is released before being replaced in adSlots, so
                        // only one top card stays referenced.
                        if (adSlots.get(placeholderKey) != null) {
                            adSlots.get(placeholderKey).release();
                        }
                        items.add(0, adItem);
                        adapter.notifyItemInserted(0);
                        adSlots.put(placeholderKey, adItem);
                        // The list scrolls to show the new card only when the user is already at
                        // the top, first visible position 0 or 1.
                        if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() <= 1) {
                            recyclerView.scrollToPosition(0);
                        }
                    }
                }

                // Failure frees adLoader so later loads can run, and retries with the fallback
                // placement only when the failed placement was "Notification".
                @Override
                public void onLoadFailed(NativeAdLoader adLoader, AdError2 error) {
                    PrivateMessageFragment.this.adLoader = null;
                    if (error != null && TextUtils.equals(placement, "Notification")) {
                        loadTopAd(PlacementNameResolver.resolvePlacementName("NewManyInOne", "NewManyInOne"));
                    }
                }
            });
        }
    }

    /**
     * Obtains one in-feed ad: the first comes from an asynchronous loader, later ones from
     * fetchAds right away, trying "Notification" and then the fallback placement.
     */
    private void loadNextAd(final String placement) {
        NativeAdManager2.getInstance().registerPlacement("0_InFeed_NotificationFuntionPage");
        if (adLoader == null) {
            if (insertedAdCount == 0) {
                adLoader = NativeAdManager2.getInstance().createLoader(placement);
                adLoader.load(1, new NativeAdLoader.LoadCallback() {
                    @Override
                    public void onLoadSuccess(NativeAdLoader adLoader, List<NativeAd4> nativeAds) {
                        if (nativeAds != null && !nativeAds.isEmpty()) {
                            // The count is raised before the card is built, so the first in-feed
                            // card gets ordinal 1.
                            insertedAdCount++;
                            NativeAdView adView = createAdView();
                            // While the list moves, the unbound view and ad are parked;
                            // scrollListener binds and inserts them at the next stop.
                            if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                                pendingAds.put(adView, nativeAds.get(0));
                            } else {
                                adView.bindAd(nativeAds.get(0), "0_InFeed_NotificationFuntionPage");
                                PrivateAdItem adItem = new PrivateAdItem(adView, nativeAds.get(0), insertedAdCount, cardLayoutRes, getUserVisibleHint());
                                addAdCard(adItem);
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed(NativeAdLoader adLoader, AdError2 error) {
                        PrivateMessageFragment.this.adLoader = null;
                        if (error != null && TextUtils.equals(placement, "Notification")) {
                            loadNextAd(PlacementNameResolver.resolvePlacementName("NewManyInOne", "NewManyInOne"));
                        }
                    }
                });
            } else {
                List<NativeAd4> nativeAds = NativeAdManager2.getInstance().fetchAds("Notification", 1);
                if (nativeAds == null || nativeAds.isEmpty()) {
                    nativeAds = NativeAdManager2.getInstance().fetchAds(PlacementNameResolver.resolvePlacementName("NewManyInOne", "NewManyInOne"), 1);
                }
                if (nativeAds != null && !nativeAds.isEmpty()) {
                    insertedAdCount++;
                    NativeAdView adView = createAdView();
                    adView.bindAd(nativeAds.get(0), "0_InFeed_NotificationFuntionPage");
                    PrivateAdItem adItem = new PrivateAdItem(adView, nativeAds.get(0), insertedAdCount, cardLayoutRes, getUserVisibleHint());
                    addAdCard(adItem);
                }
            }
        }
    }

    /**
     * Picks the message a new in-feed card follows, inserts the card there and records it in
     * adSlots, or releases the card when no anchor fits.
     */
    private void addAdCard(PrivateAdItem adItem) {
        if (adSlots.isEmpty()) {
            // Without any message to anchor to, the ad is released.
            if (messageItems.isEmpty()) {
                adItem.release();
            } else {
                SelectableHeaderItem adKey;
                // The first card goes after the third message when there are more than three,
                // otherwise after the last. Example: 5 messages give index 2, 2 messages give
                // index 1, 1 message gives index 0.
                if (messageItems.size() <= 3) {
                    adKey = messageItems.get(Math.max(0, messageItems.size() - 1));
                } else {
                    adKey = messageItems.get(2);
                }
                PackageGroupItem group = adKey.getPackageGroup();
                insertAdIntoGroup(group.getSubItemIndex(adKey) + 1, group, adItem);
                // A card already stored at the same anchor is released before being overwritten.
                if (adSlots.get(adKey) != null) {
                    adSlots.get(adKey).release();
                }
                adSlots.put(adKey, adItem);
            }
        } else {
            SelectableHeaderItem lastAdKey = null;
            Iterator<SelectableHeaderItem> it = adSlots.keySet().iterator();
            while (it.hasNext()) {
                lastAdKey = it.next();
            }
            if (lastAdKey == null) {
                adItem.release();
            } else {
                // The row at the adapter's last visible position supplies a lower bound; a group
                // there contributes its first sub-item, cast to a header.
                int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                FlexItem firstItem = adapter.getItem(firstVisibleItem);
                SelectableHeaderItem firstHeader = null;
                if (firstItem instanceof PackageGroupItem) {
                    firstHeader = (SelectableHeaderItem) ((PackageGroupItem) firstItem).getSubItem(0);
                } else if (firstItem instanceof SelectableHeaderItem) {
                    firstHeader = (SelectableHeaderItem) firstItem;
                }
                // Place the next ad at least 7 messages after the previous one.
                int targetIndex = Math.max(messageItems.indexOf(lastAdKey) + 7, messageItems.indexOf(firstHeader));
                // Example: last card after index 2 and the last visible header at index 5 give
                // max(9, 5) = 9; with only 8 messages, 9 is out of range and the ad is released.
                // When no header is found, indexOf gives -1 and the 7-message spacing decides.
                if (targetIndex >= messageItems.size()) {
                    adItem.release();
                } else {
                    SelectableHeaderItem adKey = messageItems.get(targetIndex);
                    PackageGroupItem group = adKey.getPackageGroup();
                    insertAdIntoGroup(group.getSubItemIndex(adKey) + 1, group, adItem);
                    if (adSlots.get(adKey) != null) {
                        adSlots.get(adKey).release();
                    }
                    adSlots.put(adKey, adItem);
                }
            }
        }
    }

    /**
     * index is one past the anchor's sub-item index, so index - 1 recovers the anchor header. The
     * card is always added to the group; it enters items and is announced to the adapter only when
     * the group is expanded, right after the anchor's adapter position. The anchor's indicator is
     * hidden through clearSelection.
     */
    private void insertAdIntoGroup(int index, PackageGroupItem group, PrivateAdItem adItem) {
        SelectableHeaderItem headerItem = (SelectableHeaderItem) group.getSubItem(index - 1);
        adItem.setHeader(group);
        group.addSubItem(index, adItem);
        clearSelection(headerItem);
        if (group.isExpanded()) {
            int headerPos = adapter.getPosition(headerItem);
            adapter.notifyItemChanged(headerPos);
            items.add(headerPos + 1, adItem);
            adapter.notifyItemChanged(headerPos + 1);
            adapter.notifyItemInserted(headerPos + 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Observers and the scroll listener are removed before ad cleanup so no callback reaches
        // this fragment after it is destroyed.
        activity.getContentResolver().unregisterContentObserver(dataObserver);
        activity.getContentResolver().unregisterContentObserver(refreshObserver);
        activity.getContentResolver().unregisterContentObserver(guideObserver);
        recyclerView.removeOnScrollListener(scrollListener);
        if (adLoader != null) {
            adLoader.cancel();
            adLoader = null;
        }
        if (privateAd != null) {
            privateAd.destroy();
            privateAd = null;
        }

        // Cards in items and in adSlots are released, and parked ads that were never bound are
        // destroyed.
        for (FlexItem item : items) {
            if (item instanceof PrivateAdItem) {
                ((PrivateAdItem) item).release();
            }
        }
        for (Map.Entry<SelectableHeaderItem, PrivateAdItem> entry : adSlots.entrySet()) {
            entry.getValue().release();
        }
        for (Map.Entry<NativeAdView, NativeAd4> entry : pendingAds.entrySet()) {
            entry.getValue().destroy();
        }

        // The exit event is sent only if the page-viewed event was: "all" when every top-level
        // header in items is bound, which also holds when there are none, otherwise the number
        // bound.
        if (enterReported) {
            int boundCount = 0;
            boolean allBound = false;
            if (items != null) {
                allBound = true;
                for (Object object : items) {
                    if (object instanceof SelectableHeaderItem) {
                        if (((SelectableHeaderItem) object).isBound()) {
                            boundCount++;
                        } else {
                            allBound = false;
                        }
                    }
                }
            }
            if (allBound) {
                EventLogger.logEvent("NotiOrganizer_DetailPage_Exit_PrivateMsg", "Read_PrivateMessage", "all");
            } else {
                EventLogger.logEvent("NotiOrganizer_DetailPage_Exit_PrivateMsg", "Read_PrivateMessage", String.valueOf(boundCount));
            }
        }
    }

    @Override
    public boolean onItemClick(int position) {
        FlexItem item = adapter.getItem(position);
        if (item instanceof SelectableHeaderItem) {
            SelectableHeaderItem header = (SelectableHeaderItem) item;
            NotificationInfo info = header.getItem();
            if (info != null) {
                if (info.contentIntent != null) {
                    try {
                        info.contentIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        launchApp(info.tag);
                    }
                } else {
                    launchApp(info.tag);
                }
            }
        }
        return false;
    }

    private void launchApp(String packageName) {
        // A package without a launch intent is ignored. FLAG_ACTIVITY_NEW_TASK is required when
        // starting an activity from the application context.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.getApplicationContext().startActivity(intent);
        }
    }

    /**
     * Stores ids of checked top-level headers and guide rows among the adapter's items, joined by
     * commas; ids 12 and 40 become "12,40".
     */
    private void saveSelectedIds() {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            FlexItem item = adapter.getItem(i);
            if (item instanceof SelectableHeaderItem) {
                SelectableHeaderItem header = (SelectableHeaderItem) item;
                if (header.isChecked()) {
                    ids.add(header.getItem().notificationId);
                }
            }
            if (item instanceof GuideItem) {
                GuideItem guide = (GuideItem) item;
                if (guide.getChecked()) {
                    ids.add(guide.getItem().notificationId);
                }
            }
        }
        prefs.putString("PREF_KEY_SELECT_PRIVATE_MESSAGE_IDS", TextUtils.join(",", ids));
    }

    /**
     * Reverses saveSelectedIds; a part that does not parse as a long is logged and skipped, so a
     * blank or malformed value yields fewer ids.
     */
    private List<Long> loadSelectedIds() {
        List<Long> ids = new ArrayList<>();
        String[] parts = prefs.getString("PREF_KEY_SELECT_PRIVATE_MESSAGE_IDS", "").split(",");
        for (String part : parts) {
            try {
                ids.add(Long.parseLong(part));
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return ids;
    }

    /**
     * Deletes every row under the private-message URI with no selection, off the main thread; a
     * failure is only logged.
     */
    private void deleteAllMessages() {
        ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.getContentResolver().delete(JunkDataRepository.getPrivateMessageUri(activity), null, null);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    /**
     * A null or empty list deletes nothing. Otherwise the ids become a SQL list, so [12, 40] gives
     * the selection "id IN(12, 40)".
     */
    private void deleteMessages(final List<Long> ids) {
        if (ids == null || ids.isEmpty()) return;
        ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder where = new StringBuilder("(" + String.valueOf(ids.get(0)));
                for (int i = 1; i < ids.size(); i++) {
                    where.append(", ").append(String.valueOf(ids.get(i)));
                }
                where.append(")");
                try {
                    activity.getContentResolver().delete(JunkDataRepository.getPrivateMessageUri(activity), "id IN" + where, null);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Adds one new notification without a full rebuild, unless it is the special one, which
     * triggers reloadData.
     */
    private void appendItem(NotificationInfo info) {
        if (!paused) {
            activity.refreshTabBadge(activity.privateTabIndex);
        }
        if (!NotificationUtils.isSpecialNotification(info)) {
            boolean foundGroup = false;
            for (PackageGroupItem group : groups) {
                if (TextUtils.equals(group.getPackageName(), info.tag)) {
                    foundGroup = true;
                    SelectableHeaderItem header = new SelectableHeaderItem(info, false);
                    header.setCheckedChangeListener(itemCheckListener);
                    header.setPackageGroup(group);
                    group.addSubItem(header);
                    messageItems.add(header);
                    // A collapsed group receives the header only as a sub-item; an expanded one
                    // also gets it in items one past the group's adapter position.
                    if (group.isExpanded()) {
                        int addPos = adapter.getPosition(group) + 1;
                        items.add(addPos, header);
                    }
                    break;
                }
            }
            // An unknown package gets a new group, appended to the end of items together with its
            // header.
            if (!foundGroup) {
                PackageGroupItem group = new PackageGroupItem(activity, info);
                group.setOnCheckedChangeListener(new GroupCheckListener(group.getPackageName()));
                group.setCallback(new PackageGroupItem.PackageListener() {
                    @Override
                    public void onPackageDeselected(String pkgName) {
                        groupStates.put(pkgName, true);
                    }

                    @Override
                    public void onPackageSelected(String pkgName) {
                        groupStates.put(pkgName, false);
                    }
                });
                Boolean savedState = groupStates.get(info.tag) == null ? true : groupStates.get(info.tag);
                group.setExpanded(savedState);
                SelectableHeaderItem header = new SelectableHeaderItem(info, false);
                header.setCheckedChangeListener(itemCheckListener);
                header.setPackageGroup(group);
                group.addSubItem(header);
                messageItems.add(header);
                items.add(group);
                items.add(header);
                groups.add(group);
            }
            // Counter value is the guide row (if any) plus all message headers, e.g. a guide row
            // and 4 headers give 5; it is unchecked because the new row starts unselected. The
            // redraw happens only when a counter row exists.
            int offset = (pinnedItem != null ? 1 : 0) + messageItems.size();
            for (FlexItem item : items) {
                if (item instanceof CountCheckItem) {
                    CountCheckItem countItem = (CountCheckItem) item;
                    countItem.setCount(offset);
                    countItem.setChecked(false);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        } else {
            reloadData();
        }
    }

    private void clearSelectedIds() {
        // Empties the stored selection so the next rebuild starts with no rows checked.
        prefs.putString("PREF_KEY_SELECT_PRIVATE_MESSAGE_IDS", "");
    }

    private void clearSelection(SelectableHeaderItem header) {
        if (header != null) {
            // Only the indicator is hidden; the checked state is left unchanged.
            header.setIndicatorVisible(false);
        }
    }

    /**
     * Enables the delete button when any top-level header, header inside a group or guide row is
     * checked, and disables it otherwise.
     */
    private void updateSelectButton() {
        boolean hasChecked = false;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            FlexItem item = adapter.getItem(i);
            if (item instanceof SelectableHeaderItem && ((SelectableHeaderItem) item).isChecked()) {
                hasChecked = true;
                break;
            }
            if (item instanceof PackageGroupItem) {
                for (ExpandableItem subItem : ((PackageGroupItem) item).getSubItems()) {
                    if (subItem instanceof SelectableHeaderItem && ((SelectableHeaderItem) subItem).isChecked()) {
                        hasChecked = true;
                        break;
                    }
                }
                if (hasChecked) {
                    break;
                }
            }
            if (item instanceof GuideItem && ((GuideItem) item).getChecked()) {
                hasChecked = true;
                break;
            }
        }
        if (hasChecked) {
            deleteButton.setBackgroundResource(R.drawable.vz);
            deleteButton.setClickable(true);
        } else {
            deleteButton.setBackgroundResource(R.drawable.ut);
            deleteButton.setClickable(false);
        }
    }

    private void updateEmptyView() {
        // The empty view shows when the adapter holds no items, and only then is a private ad
        // loaded into adContainer.
        emptyView.setVisibility(adapter.getItemCount() <= 0 ? View.VISIBLE : View.GONE);
        if (emptyView.getVisibility() == View.VISIBLE) {
            loadPrivateAd("Notification");
        }
    }

    /**
     * Shows a single ad in adContainer on the empty page; skipped in guide mode or while adLoader
     * is busy.
     */
    private void loadPrivateAd(final String placement) {
        NativeAdManager2.getInstance().registerPlacement("0_InFeed_NotificationFuntionPage");
        if (adLoader == null && !activity.guidePageMode) {
            adLoader = NativeAdManager2.getInstance().createLoader(placement);
            adLoader.load(1, new NativeAdLoader.LoadCallback() {
                @Override
                public void onLoadSuccess(NativeAdLoader nativeAdLoader, List<NativeAd4> nativeAds) {
                    // adLoader is freed on success here, so later loads of any kind can start.
                    PrivateMessageFragment.this.adLoader = null;
                    if (nativeAds == null || nativeAds.isEmpty()) return;
                    // A previous private ad is destroyed before the new one replaces it.
                    if (privateAd != null) {
                        privateAd.destroy();
                    }
                    privateAd = nativeAds.get(0);
                    NativeAdView adView = createAdView();
                    privateAd.setAdClickListener(new NativeAd4.AdClickListener() {
                        @Override
                        public void onAdClicked(AdClickEvent event) {
                            // Clicking the ad loads a replacement through this same method and
                            // logs the click.
                            loadPrivateAd(placement);
                            EventLogger.logEvent("NotiOrganizer_Private_Ads_Clicked", "1");
                        }
                    });
                    adContainer.setVisibility(View.VISIBLE);
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                    adView.bindAd(privateAd, "0_InFeed_NotificationFuntionPage");
                    if (getUserVisibleHint() && !privateAdShown) {
                        privateAdShown = true;
                        EventLogger.logEvent("NotiOrganizer_Private_Ads_Viewed", "1");
                    }
                }

                @Override
                public void onLoadFailed(NativeAdLoader adLoader, AdError2 error) {
                    PrivateMessageFragment.this.adLoader = null;
                    if (error != null && TextUtils.equals(placement, "Notification")) {
                        // Failure with "Notification" falls back to loadTopAd with the fallback
                        // placement.
                        loadTopAd(PlacementNameResolver.resolvePlacementName("NewManyInOne", "NewManyInOne"));
                    }
                }
            });
        }
    }

    private void insertGuideItem() {
        // Inserts a placeholder guide row with blank title and text off the main thread; its read
        // status is 1 when the page is visible at insert time, else 0.
        ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("notification_remind_status", 0);
                values.put("package_name", "GUIDE_ITEM_PACKAGE_NAME_PRIVATE_MSG");
                values.put("title", " ");
                values.put("text", " ");
                values.put("post_time", System.currentTimeMillis());
                if (getUserVisibleHint()) {
                    values.put("notification_read_status", 1);
                } else {
                    values.put("notification_read_status", 0);
                }
                values.put("notification_type", Integer.valueOf(1));
                activity.getContentResolver().insert(JunkDataRepository.getPrivateMessageUri(activity), values);
            }
        });
    }

    /**
     * Builds an ad view whose layout follows layoutStyle and sets cardLayoutRes to match.
     * Switching on a String needs layoutStyle to be non-null, which placeAds ensures once it has
     * run.
     */
    private NativeAdView createAdView() {
        View rootView;
        switch (layoutStyle) {
            case "notistyle":
                rootView = LayoutInflater.from(activity).inflate(R.layout.ir, null);
                cardLayoutRes = R.layout.jo;
                break;
            case "smallfeed":
                rootView = LayoutInflater.from(activity).inflate(R.layout.is, null);
                cardLayoutRes = R.layout.jn;
                break;
            default:
                rootView = LayoutInflater.from(activity).inflate(R.layout.iq, null);
                cardLayoutRes = R.layout.jn;
                break;
        }
        // The container, action, body, icon, title, choice and primary views are all looked up in
        // the inflated root and handed to the ad view.
        NativeAdView adView = new NativeAdView(activity);
        adView.setContainerView(rootView.findViewById(R.id.c0));
        adView.setAdActionView(rootView.findViewById(R.id.bj));
        adView.setAdBodyView((TextView) rootView.findViewById(R.id.bo));
        adView.setAdIconView((AcbNativeAdIconView) rootView.findViewById(R.id.c4));
        adView.setAdTitleView((TextView) rootView.findViewById(R.id.ck));
        adView.setAdChoiceView((ViewGroup) rootView.findViewById(R.id.bt));
        adView.setAdPrimaryView((AcbNativeAdPrimaryView) rootView.findViewById(R.id.c9));
        return adView;
    }

    /**
     * Checkbox listener of one package group, identified by package name; keeps that group's
     * headers and the counter row consistent with the group checkbox.
     */
    class GroupCheckListener implements CompoundButton.OnCheckedChangeListener {
        private String groupKey;

        private GroupCheckListener(String key) {
            groupKey = key;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if (adapter.isAnimating()) return;
            // Unchecking clears the counter row, then unchecks every header of the first group
            // whose package matches groupKey.
            if (!checked) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    FlexItem item = adapter.getItem(i);
                    if (item instanceof CountCheckItem) {
                        CountCheckItem countItem = (CountCheckItem) item;
                        if (countItem.getChecked()) {
                            countItem.setChecked(false);
                            adapter.updateItem(countItem, null);
                        }
                        break;
                    }
                }
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    FlexItem item = adapter.getItem(i);
                    if (item instanceof PackageGroupItem && TextUtils.equals(groupKey, ((PackageGroupItem) item).getPackageName())) {
                        PackageGroupItem group = (PackageGroupItem) item;
                        for (int j = 0; j < group.getSubItemsCount(); j++) {
                            if (group.getSubItem(j) instanceof SelectableHeaderItem) {
                                ((SelectableHeaderItem) group.getSubItem(j)).setChecked(false);
                            }
                        }
                        break;
                    }
                }
            } else {
                // Checking sets every header of the matching group and computes allChecked from
                // top-level headers, other groups and the guide row; the counter row is checked
                // only when nothing unchecked remains.
                boolean allChecked = true;
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    FlexItem item = adapter.getItem(i);
                    if (item instanceof SelectableHeaderItem && !((SelectableHeaderItem) item).isChecked()) {
                        allChecked = false;
                    }
                    if (item instanceof PackageGroupItem) {
                        PackageGroupItem group = (PackageGroupItem) item;
                        if (TextUtils.equals(groupKey, group.getPackageName())) {
                            for (int j = 0; j < group.getSubItemsCount(); j++) {
                                if (group.getSubItem(j) instanceof SelectableHeaderItem) {
                                    ((SelectableHeaderItem) group.getSubItem(j)).setChecked(true);
                                }
                            }
                        } else {
                            for (int j = 0; j < group.getSubItemsCount(); j++) {
                                if (group.getSubItem(j) instanceof SelectableHeaderItem
                                        && !((SelectableHeaderItem) group.getSubItem(j)).isChecked()) {
                                    allChecked = false;
                                    break;
                                }
                            }
                        }
                    }
                    if (item instanceof GuideItem && !((GuideItem) item).getChecked()) {
                        allChecked = false;
                    }
                }
                if (allChecked) {
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        FlexItem item = adapter.getItem(i);
                        if (item instanceof CountCheckItem) {
                            CountCheckItem countItem = (CountCheckItem) item;
                            if (!countItem.getChecked()) {
                                countItem.setChecked(true);
                                adapter.updateItem(countItem, null);
                            }
                            break;
                        }
                    }
                }
            }
            // The button is updated before the redraw, and the selection is persisted last, as in
            // the other check listeners.
            updateSelectButton();
            adapter.notifyDataSetChanged();
            saveSelectedIds();
        }
    }
}

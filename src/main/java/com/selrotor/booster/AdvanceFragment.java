/*
 * Builds the advanced tab from two RecyclerViews filled by item providers, a native ad at the top,
 * and badge counts taken from junk data. onAttach sets the activity and the providers, and
 * onCreate and onCreateView rely on them. Content observers registered in onCreate call
 * refreshBadges. That runs BadgeCountTask on the shared executor, and its results come back to
 * onBadgeCountsLoaded, which updates the notification item and tells the BadgeListener. The ad
 * moves through adState, which starts at 0, is set to 1 when a load starts and to 2 when a load
 * succeeds.
 */
package com.selrotor.booster;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AdvanceFragment extends Fragment {

    private HomeActivity activity;
    private ViewGroup adContainer;
    private RecyclerView privacyList;
    private NativeAd4 topAd;
    private NativeAdLoader adLoader;
    private BadgeListener badgeListener;
    private AdvancedTabItems privacyProvider;
    private AdvancedToolItems advanceProvider;
    private ItemAdapter2<FlexItem> privacyAdapter;
    /**
     * 0 means no ad requested yet, or the last load failed with an error; 1 means a load was
     * started and has not succeeded; 2 means a load succeeded, even if it returned no ads.
     */
    private int adState = 0;

    @Override
    public void onResume() {
        super.onResume();
        Logger3.log("AdvanceFragment", "onResume");
        // Re-reading the counts on resume shows junk changes made while the fragment was away.
        refreshBadges();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            reportViewed();
            // Only state 0 starts a load, so visibility changes while loading or after a success
            // request nothing new.
            if (adState == 0) {
                // getView() is null if the hint arrives before onCreateView. loadTopAd then
                // returns without touching adState, so the next visible hint tries again.
                loadTopAd(getView());
            }
            prefetchBadgeData();
        }
    }

    public interface BadgeListener {
        void onBadgeUpdate();
    }

    public void setBadgeListener(BadgeListener badgeListener) {
        this.badgeListener = badgeListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a HomeActivity. The activity and providers set here are used later by
        // onCreate, onCreateView and the click listeners.
        activity = (HomeActivity) getActivity();
        privacyProvider = new AdvancedTabItems(activity);
        advanceProvider = new AdvancedToolItems(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One observer watches three URIs, descendants included, so a change under any of them
        // triggers refreshBadges.
        activity.getContentResolver().registerContentObserver(JunkDataRepository.getCacheUri(AppContextHolder.getContext()), true, contentObserver);
        activity.getContentResolver().registerContentObserver(JunkDataRepository.getResidualUri(AppContextHolder.getContext()), true, contentObserver);
        activity.getContentResolver().registerContentObserver(JunkDataRepository.getLogUri(AppContextHolder.getContext()), true, contentObserver);
    }

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so onChange runs
     * on that thread.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refreshBadges();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A single unregister removes the observer from all three URIs it was registered for.
        activity.getContentResolver().unregisterContentObserver(contentObserver);
        if (topAd != null) {
            topAd.release();
        }
        if (adLoader != null) {
            adLoader.cancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.hp, container, false);
        // initPrivacyList sets privacyAdapter, which reportViewed, refreshItemBadge and
        // refreshSafeBoxEntrance read.
        initPrivacyList(root);
        initAdvanceList(root);

        return root;
    }

    private void loadTopAd(final View root) {
        if (root == null) {
            return;
        }
        // Set before the asynchronous request, so visibility hints that arrive during the load do
        // not start a second one.
        adState = 1;
        adLoader = NativeAdManager2.getInstance().createLoader(PlacementNameResolver.resolvePlacementName("NewManyInOne", "NewManyInOne"));
        adLoader.load(1, new NativeAdLoader.LoadCallback() {
            @Override
            public void onLoadSuccess(NativeAdLoader loader, List<NativeAd4> ads) {
                // Any success ends automatic reloads from visibility; after this, only onAdRefresh
                // starts a new load.
                adState = 2;
                adLoader = null;
                // The previous ad is released before the new result is examined.
                if (topAd != null) {
                    topAd.release();
                }
                if (ads == null || ads.isEmpty()) {
                    return;
                }
                topAd = ads.get(0);
                // The container is looked up once and reused by later loads and by
                // animateAdCollapse.
                if (adContainer == null) {
                    adContainer = root.findViewById(R.id.d0);
                }
                AdViewBinder.bind(topAd, adContainer, new AdViewBinder.AdBindListener() {
                    @Override
                    public void onAdViewed() {
                        EventTracker.track("Tab_Advanced_TopAD_Viewed");
                        animateAdCollapse();
                    }

                    @Override
                    public void onAdRefresh() {
                        // A refresh goes back through loadTopAd with the same root, which sets
                        // adState back to 1.
                        loadTopAd(root);
                    }
                });
            }

            @Override
            public void onLoadFailed(NativeAdLoader loader, AdError2 error) {
                // Only a non-null error returns the state to 0 so a later visible hint retries;
                // with a null error the state stays 1.
                if (error != null) {
                    adState = 0;
                }
                adLoader = null;
            }
        });
    }

    /**
     * Slides the ad container in by animating its top margin, with the list kept anchored below
     * it.
     */
    private void animateAdCollapse() {
        if (activity == null || adContainer == null || privacyList == null) {
            return;
        }
        // Posting defers the work until after layout, so getHeight() returns the measured height
        // instead of 0.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) privacyList.getLayoutParams();
                // Anchoring the list below the container makes the list move as the container's
                // margin changes.
                listParams.addRule(RelativeLayout.BELOW, adContainer.getId());
                final RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
                // Example: height 300 and a dimension of 24 take topMargin from -300 (fully above
                // its slot) to 24 over 300 ms.
                ValueAnimator animator = ValueAnimator.ofInt(adContainer.getHeight(),
                        (int) (-activity.getResources().getDimension(R.dimen.bg)));
                animator.setDuration(300);
                animator.setInterpolator(new AccelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        containerParams.topMargin = -(Integer) animation.getAnimatedValue();
                        adContainer.setLayoutParams(containerParams);
                    }
                });
                animator.start();
            }
        });
    }

    /**
     * counts[0] is cache plus trash and sets the type-1 badge; counts[1] is log plus residual and
     * only notifies the listener when it is positive.
     */
    private void onBadgeCountsLoaded(List<Integer> counts) {
        refreshItemBadge(counts.get(0), 1);
        if (counts.get(1) > 0 && badgeListener != null) {
            Logger3.log("redbubble", "message bubble");
            badgeListener.onBadgeUpdate();
        }
    }

    private void reportViewed() {
        // Each AdvanceItem overwrites this value, so the last one in the adapter decides what is
        // reported. PrivateMessageBadge is always reported as NO.
        String messageVisible = "NO";
        if (privacyAdapter != null && !privacyAdapter.isEmpty()) {
            for (int i = 0; i < privacyAdapter.getItemCount(); i++) {
                if (!(privacyAdapter.getItem(i) instanceof AdvanceItem)) {
                    continue;
                }
                AdvanceItem item = (AdvanceItem) privacyAdapter.getItem(i);
                messageVisible = item.isBadgeVisible() ? "YES" : "NO";
            }
        }
        EventTracker.track(
                "Tab_Advanced_Viewed",
                "PrivateMessageBadge", "NO",
                "NotiOrganizerBadge", messageVisible
        );
    }

    private void initAdvanceList(final View root) {
        // Every row shares one header, and the last row hides its divider.
        final RecyclerView advanceList = root.findViewById(R.id.bbd);
        List<FlexItem> advanceItemList = new ArrayList<>();
        List<AdvanceInfo> infoList = advanceProvider.getItems();
        int headerTextColor = activity.getResources().getColor(R.color.co);
        ColorTextItem header = new ColorTextItem(activity.getString(R.string.w0), headerTextColor);
        for (int i = 0; i < infoList.size(); i++) {
            AdvanceItem item = new AdvanceItem(false, true, activity, infoList.get(i));
            item.setHeader(header);
            if (i == infoList.size() - 1) {
                item.setShowDivider(false);
            }
            advanceItemList.add(item);
        }
        advanceList.setLayoutManager(new SmoothScrollLinearLayoutManager(activity));
        final ItemAdapter2<FlexItem> adapter = new ItemAdapter2<>(advanceItemList);
        adapter.initialize();
        advanceList.setAdapter(adapter);
        advanceList.setHasFixedSize(true);
        // With nested scrolling disabled, the list scrolls with its outer container instead of on
        // its own.
        advanceList.setNestedScrollingEnabled(false);
        adapter.setItemClickListener(new ItemAdapter2.ItemClickListener() {
            @Override
            public boolean onItemClick(int position) {
                // A click at position 0 opens nothing; any other position is cast to AdvanceItem.
                if (position != 0) {
                    int type = ((AdvanceItem) adapter.getItem(position)).getInfo().getType();
                    advanceProvider.openFeature(type);
                }
                return true;
            }
        });
    }

    private void initPrivacyList(final View contentView) {
        privacyList = contentView.findViewById(R.id.ap0);
        int headerTextColor = activity.getResources().getColor(R.color.co);
        ColorTextItem header = new ColorTextItem(activity.getString(R.string.vu), headerTextColor);
        List<AdvanceInfo> dataList = privacyProvider.getItems();
        Logger3.log("AdvanceFragment", "initPrivacyProtectionView data list size = " + dataList.size());
        List<FlexItem> adapterItems = new ArrayList<>();
        for (AdvanceInfo info : dataList) {
            Logger3.log("AdvanceFragment", "item title " + activity.getString(info.getTitleRes()));
            // privacyMode true and advancedMode false select layout e_ and hide the subtitle.
            AdvanceItem item = new AdvanceItem(true, false, activity, info);
            item.setHeader(header);
            adapterItems.add(item);
        }
        privacyList.setLayoutManager(createGridLayoutManager());
        privacyAdapter = new ItemAdapter2<>(adapterItems);
        privacyAdapter.initialize();
        privacyList.setAdapter(privacyAdapter);
        privacyList.setNestedScrollingEnabled(false);
        privacyAdapter.setItemClickListener(new ItemAdapter2.ItemClickListener() {
            @Override
            public boolean onItemClick(int position) {
                // The instanceof check skips rows that are not AdvanceItems.
                if (privacyAdapter.getItem(position) instanceof AdvanceItem) {
                    AdvanceItem item = (AdvanceItem) privacyAdapter.getItem(position);
                    privacyProvider.openFeature(item.getInfo().getType());
                    // Clearing to 0 has an effect only for type 1; refreshItemBadge ignores every
                    // other type.
                    refreshItemBadge(0, item.getInfo().getType());
                }
                return true;
            }
        });
    }

    private GridLayoutManager createGridLayoutManager() {
        GridLayoutManager layoutManager = new SmoothScrollGridLayoutManager(activity, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: position 0 spans all 3 columns, and every later position takes 1, so
                // items sit three to a row.
                return position == 0 ? 3 : 1;
            }
        });
        return layoutManager;
    }

    /**
     * For type 1, every type-1 row gets fresh notification info carrying badgeCount and is updated
     * at its index; for other types every row is skipped.
     */
    private void refreshItemBadge(int badgeCount, int type) {
        for (int i = 0; i < privacyAdapter.getItemCount(); i++) {
            if (!(privacyAdapter.getItem(i) instanceof AdvanceItem)) {
                continue;
            }
            AdvanceItem item = (AdvanceItem) privacyAdapter.getItem(i);
            if (type != 1) {
                continue;
            }
            if (item.getInfo().getType() == 1) {
                item.setInfo(privacyProvider.createNotificationItem(badgeCount));
                privacyAdapter.updateItem(i, item, null);
            }
        }
    }

    private void refreshBadges() {
        // Skips the work when the fragment has no activity or the activity is closing.
        if (activity == null
                || activity.isFinishing()) {
            return;
        }
        if (JunkDataRepository.needsRefresh()) {
            // The task holds only a weak reference, so a pending count does not keep a destroyed
            // fragment alive.
            new BadgeCountTask(this).executeOnExecutor(ThreadPoolManager.getInstance().getExecutor());
        }
    }

    /**
     * When a refresh is needed, marks cache and trash state with 1 on a pool thread, ahead of the
     * counts.
     */
    private void prefetchBadgeData() {
        if (!JunkDataRepository.needsRefresh()) {
            return;
        }
        ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                JunkDataRepository.updateCacheState(1);
                JunkDataRepository.updateTrashState(1);
            }
        });
    }

    /**
     * Inserts a safe-box row right after the last type-2 row, unless a type-4 row follows it.
     * Example: types [5,2,7] give position 2; types [2,4] give -1 and nothing is inserted.
     */
    public void refreshSafeBoxEntrance() {
        Logger3.log("advanceSafeBox", "updateSafeBoxPinEntrance");
        if (FeatureSupport.isSafeBoxSupported() && privacyAdapter != null && activity != null) {
            Logger3.log("advanceSafeBox", "updateSafeBoxPinEntrance fit");
            int position = -1;
            for (int i = 0; i < privacyAdapter.getItemCount(); i++) {
                if (privacyAdapter.getItem(i) instanceof AdvanceItem) {
                    int type = ((AdvanceItem) privacyAdapter.getItem(i)).getInfo().getType();
                    if (type == 2) {
                        // This logs the position from before the update.
                        Logger3.log("advanceSafeBox", "ADVANCE_SAFE_BROWSING position " + position);
                        position = i + 1;
                    } else if (type == 4) {
                        Logger3.log("advanceSafeBox", "ADVANCE_SAFE_BOX position " + position);
                        position = -1;
                    }
                }
            }
            Logger3.log("advanceSafeBox", "onresume position " + position);
            // A type-2 row at index 0 gives position 1, so only the -1 states are excluded.
            if (position > 0) {
                AdvanceItem safeBoxItem = new AdvanceItem(false, false, activity, privacyProvider.createSafeBoxItem());
                privacyAdapter.addItem(position, safeBoxItem);
                // Rebinds every row after the insert.
                privacyAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Counts the junk categories off the main thread and hands the two sums back to the fragment
     * on the main thread.
     */
    static class BadgeCountTask extends AsyncTask<Void, Void, List<Integer>> {

        final WeakReference<AdvanceFragment> fragmentRef;

        BadgeCountTask(AdvanceFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected List<Integer> doInBackground(Void... params) {
            // Index 0 holds cache plus trash and index 1 holds log plus residual;
            // onBadgeCountsLoaded reads them in that order.
            List<Integer> listDetail = new ArrayList<>();
            int cacheAndTrashSize = 0;
            cacheAndTrashSize += JunkDataRepository.getCacheCount();
            cacheAndTrashSize += JunkDataRepository.getTrashCount();
            listDetail.add(0, cacheAndTrashSize);
            int logAndResidualSize = 0;
            logAndResidualSize += JunkDataRepository.getLogCount();
            logAndResidualSize += JunkDataRepository.getResidualCount();
            listDetail.add(1, logAndResidualSize);
            return listDetail;
        }

        @Override
        protected void onPostExecute(List<Integer> counts) {
            Logger3.log("privateMessage", "on Message list receive");
            AdvanceFragment fragment = fragmentRef.get();
            // Results are dropped once the fragment is collected or no longer added.
            if (fragment != null && fragment.isAdded()) {
                Logger3.log("privateMessage", "fragment ready " + counts.toString());
                fragment.onBadgeCountsLoaded(counts);
            }
        }
    }
}

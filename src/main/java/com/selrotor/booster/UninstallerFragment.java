/*
 * Shows the installed apps as a sortable, multi-select list and lets the user uninstall the
 * selected ones; the list header holds a summary line, two sort buttons and a slot for an ad or
 * recommendation banner. Each resume starts a scan on the shared AppScanner. The scan listener
 * fills the adapter one app at a time when the list was empty at scan start, or all at once on
 * success. Uninstalls run through AppUninstaller, whose listener removes rows and calls
 * updateFooter to refresh the button and summary. isViewActive (set at the end of onCreateView,
 * cleared in onDestroyView) and isDestroyed stop late callbacks from touching views.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormerio.device.common.HSAppInfo;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;

public class UninstallerFragment extends Fragment {
    private static final String TAG = "UninstallerFragment";

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreate, so onCreate can already
     * pass it to the adapter.
     */
    private SettingsActivity host;

    /**
     * Bound to the thread that builds the fragment; it carries only the two-minute timeout posted
     * in requestUsageAccess, which is cleared when access is granted.
     */
    private Handler handler = new Handler();
    private AppListAdapter appAdapter;
    private TextView summaryText;
    private ViewGroup emptyView;
    private ViewGroup loadingView;
    private ViewGroup recommendContainer;
    private ViewGroup adContainer;
    private NativeAdLoader adLoader;
    /**
     * Every ad the loader delivers is kept here so onDestroyView can release it, even though only
     * the first one is shown.
     */
    private List<NativeAd4> loadedAds = new ArrayList<>();
    /**
     * Set when an ad is shown; onStop records one shown event for the placement and clears it, so
     * a second stop reports nothing until another ad arrives.
     */
    private boolean adPendingImpression = false;
    private RecommendContent recommendContent;
    private boolean isViewActive;
    private boolean isDestroyed;

    private Button uninstallButton;
    private AppUninstaller uninstallTask;

    private Button sizeSortButton;
    private Button nameSortButton;
    private View headerView;

    // Sort type passed to the adapter: 0 sorts by size, 1 by name.
    private AppScanner.ScanListener scanListener = new AppScanner.ScanListener() {
        // Decides for the whole scan whether rows arrive through progress updates (list empty at
        // start) or in one batch on success.
        private boolean wasEmptyOnStart;

        @Override
        public void onScanStarted() {
            if (!isViewActive) {
                return;
            }
            // A null adapter counts as not empty, so progress items are then ignored.
            wasEmptyOnStart = (null != appAdapter && appAdapter.isEmpty());
            if (wasEmptyOnStart) {
                loadingView.setVisibility(View.VISIBLE);
                // Clears the list and the finished flag so rows can be appended as they are found,
                // in the order chosen by the selected sort button.
                appAdapter.setApps(new ArrayList<HSAppInfo>(), sizeSortButton.isSelected() ? 0 : 1);
                appAdapter.setScanFinished(false);
            }
        }

        @Override
        public void onProgressUpdated(int type, int count, HSAppInfo appItem) {
            if (!isViewActive) {
                return;
            }
            // A progress update without an app leaves the loading view visible.
            if (null != appItem) {
                loadingView.setVisibility(View.GONE);
                // When the list already had rows, they stay in place and onScanSucceeded replaces
                // them with the full result.
                if (wasEmptyOnStart) {
                    appAdapter.addApp(appItem, sizeSortButton.isSelected() ? 0 : 1);
                }
            }
        }

        @Override
        public void onScanSucceeded(List<HSAppInfo> appList, long totalSize) {
            if (!isViewActive) {
                return;
            }
            // In incremental mode the rows already came from progress updates, so success only
            // marks the scan finished.
            if (!wasEmptyOnStart) {
                appAdapter.setApps(appList, sizeSortButton.isSelected() ? 0 : 1);
            }
            appAdapter.setScanFinished(true);
            loadingView.setVisibility(View.GONE);
            updateFooter();
        }

        @Override
        public void onScanFailed(int type, String message) {
            if (!isViewActive) {
                return;
            }
            loadingView.setVisibility(View.GONE);
            // On failure, any rows added so far stay in the list, and the scan is marked
            // unfinished.
            appAdapter.setScanFinished(false);
        }
    };

    private AppUninstaller.UninstallListener uninstallListener = new AppUninstaller.UninstallListener() {
        @Override
        public void onAppUninstalled(HSAppInfo appInfo) {
            // The row goes first, so updateFooter recomputes the count, total size and selection
            // without it.
            appAdapter.removeApp(appInfo);
            updateFooter();
        }

        @Override
        public void onAppUninstallFailed(HSAppInfo appInfo) {
            updateFooter();
        }

        @Override
        public void onUninstallFinished(int removedCount) {
            // The snackbar appears only when at least one app was removed: one removal uses b9,
            // and for example three removals use b8 formatted with 3.
            if (removedCount != 0) {
                if (host != null) {
                    host.onDeleted();
                }
                final Snackbar snackbar = Snackbar.make(recommendContainer,
                        (removedCount == 1 ?
                                host.getString(R.string.b9) :
                                host.getString(R.string.b8, removedCount)),
                        Snackbar.LENGTH_SHORT);
                snackbar.show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate rather than onCreateView, so the adapter and its rows outlive a
        // recreated view; tapping a row opens a detail dialog that can uninstall that single app.
        appAdapter = new AppListAdapter(host, new AppListAdapter.ItemListener() {
            @Override
            public void onItemClicked(HSAppInfo appInfo) {
                if (null != appInfo) {
                    AppDetailView detailView = new AppDetailView(host);
                    detailView.setAppInfo(appInfo);
                    detailView.setDetailListener(new AppDetailView.DetailListener() {
                        @Override
                        public void onUninstallClicked(HSAppInfo appInfo) {
                            // AppUninstaller takes a list, so the single app is wrapped in one.
                            // The task is kept so onResume can call checkUninstallResult.
                            List<HSAppInfo> appList = new ArrayList<>();
                            appList.add(appInfo);
                            uninstallTask = new AppUninstaller(host, appList, uninstallListener);
                            uninstallTask.start();
                        }
                    });
                    host.showDialogSafely(detailView);
                    EventLogger.logEvent("AppManager_AppDetail_Clicked");
                }
            }

            @Override
            public void onSelectionChanged(int count, boolean isSelected) {
                // Any selection change refreshes the button label, its enabled state and the
                // summary.
                updateFooter();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the fragment is attached to any other activity type.
        host = (SettingsActivity) activity;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent because ListView adds it as a header. adContainer is looked up
        // before updateAdArea because both display paths write into it.
        headerView = inflater.inflate(R.layout.i6, null);
        adContainer = headerView.findViewById(R.id.a62);
        updateAdArea();
        sizeSortButton = headerView.findViewById(R.id.a65);
        // Size sorting starts selected only when isSizeSortSupported allows it; otherwise name
        // sorting is selected.
        sizeSortButton.setSelected(isSizeSortSupported());
        nameSortButton = headerView.findViewById(R.id.a64);
        nameSortButton.setSelected(!isSizeSortSupported());

        View rootView = inflater.inflate(R.layout.i5, container, false);
        ListView lv = rootView.findViewById(R.id.a67);
        // Passing false makes the header unselectable, so taps on it never reach the item
        // listener.
        lv.addHeaderView(headerView, null, false);
        lv.setAdapter(appAdapter);

        summaryText = headerView.findViewById(R.id.a63);
        emptyView = rootView.findViewById(R.id.a61);
        loadingView = rootView.findViewById(R.id.a68);
        // Stays visible until the scan delivers its first app, succeeds or fails.
        loadingView.setVisibility(View.VISIBLE);
        recommendContainer = rootView.findViewById(R.id.a69);

        uninstallButton = rootView.findViewById(R.id.bb5);
        // The grey tint marks the disabled state; updateFooter removes it once the button is
        // enabled.
        uninstallButton.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.SRC_ATOP);
        uninstallButton.setEnabled(false);
        uninstallButton.setSelected(false);
        uninstallButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The count is read when the button is clicked and used for both the plural title
                // and the logged event.
                final int count = appAdapter.getSelectedApps().size();

                AlertDialog.Builder builder = new AlertDialog.Builder(host)
                        .setTitle(host.getResources().getQuantityString(R.plurals.b, count, count))
                        .setMessage(host.getString(R.string.bj))
                        .setCancelable(false);
                builder.setPositiveButton(host.getString(R.string.bi), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The selection is read again on confirm, and cleared only after the
                        // uninstaller has been started with it.
                        uninstallTask = new AppUninstaller(host, appAdapter.getSelectedApps(), uninstallListener);
                        uninstallTask.start();
                        appAdapter.clearSelection();
                        EventLogger.logEvent("AppManager_UninstallBtn_Clicked", "App_Number", String.valueOf(count));
                    }
                });
                builder.setNegativeButton(host.getString(R.string.gh), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                final Dialog dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface d) {
                        ((AlertDialog) d).getButton(-2).setTextColor(ResourceUtils.getColorRes(R.color.d0));
                        ((AlertDialog) d).getButton(-1).setTextColor(ThemeUtils.getThemeColor());
                    }
                });
                host.showDialogSafely(dialog);
            }
        });

        sizeSortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On Android O and later without usage stats permission, the list is not
                // re-sorted; the user is asked for access instead. The event is logged as "size"
                // either way.
                if (!isSizeSortSupported()) {
                    requestUsageAccess();
                } else {
                    appAdapter.sortBy(0);
                    sizeSortButton.setSelected(true);
                    nameSortButton.setSelected(false);
                }
                EventLogger.logEvent("AppManager_SizeBtn_Clicked", "buttonType", "size");
            }
        });

        nameSortButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Name sorting needs no permission, so it always applies.
                sizeSortButton.setSelected(false);
                nameSortButton.setSelected(true);

                appAdapter.sortBy(1);
                EventLogger.logEvent("AppManager_SizeBtn_Clicked", "buttonType", "name");
            }
        });

        // Set last, so scan callbacks that arrive earlier return before touching views that are
        // not yet found.
        isViewActive = true;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Scanning again on every resume picks up changes made while the user was away, for
        // example after the system uninstall screen or the usage-access settings.
        AppScanner.getInstance().setScanOptions(AppUsageQuery.getScanOptions());
        AppScanner.getInstance().startScan(scanListener);

        // Lets the uninstaller check the result once control comes back from the system uninstall
        // flow.
        if (null != uninstallTask) {
            uninstallTask.checkUninstallResult();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adPendingImpression) {
            adPendingImpression = false;
            NativeAdManager2.getInstance().recordAdShown("0_InFeed_AppManagerFuntionPage");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Ad and recommendation callbacks can arrive after the view is gone. This flag makes
        // showNativeAd and showRecommendContent return early.
        isDestroyed = true;
        // Unregisters the scan listener so the shared scanner stops calling back into this
        // fragment.
        AppScanner.getInstance().removeCallback((AppScanner.ScanCallback)scanListener);
        if (null != adLoader) {
            adLoader.cancel();
        }
        for (NativeAd4 ad: loadedAds) {
            ad.release();
        }
        if (recommendContent != null) {
            recommendContent.release();
        }
        // Cleared last, after the scan listener has been removed and the ad resources released.
        isViewActive = false;
    }

    /**
     * Derives every footer and summary value from the adapter, so it must run after each change to
     * the list or the selection.
     */
    private void updateFooter() {
        long selSize = appAdapter.getSelectedSize();
        // With nothing selected the label is plain. Otherwise the formatter's number and unit are
        // appended, so for example "12.3" and "MB" give the label followed by " (12.3MB)".
        if (0 == selSize) {
            uninstallButton.setText(host.getString(R.string.bi));
        } else {
            FileSizeFormatter sizeFormat = new FileSizeFormatter(selSize);
            uninstallButton.setText(String.format("%s (%s%s)", host.getString(R.string.bi), sizeFormat.number, sizeFormat.unit));
        }
        // The button is enabled only when the list has rows and at least one of them is selected.
        if (appAdapter.getCount() == 0 || appAdapter.getSelectedApps().size() == 0) {
            uninstallButton.setEnabled(false);
            uninstallButton.setSelected(false);
        } else {
            uninstallButton.setEnabled(true);
            uninstallButton.setSelected(true);
        }

        // The summary counts every listed app and sums their sizes, whatever the selection.
        FileSizeFormatter sizeFormat = new FileSizeFormatter(appAdapter.getTotalSize());
        summaryText.setText(host.getString(R.string.bc, String.valueOf(appAdapter.getCount()), sizeFormat.number + sizeFormat.unit));

        if (appAdapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // The tint follows the enabled state set just above.
        if (uninstallButton.isEnabled()) {
            uninstallButton.getBackground().setColorFilter(null);
        } else {
            uninstallButton.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Starts the same scan as onResume, with fresh options, for callers outside the lifecycle.
     */
    public void registerAppListener() {
        AppScanner.getInstance().setScanOptions(AppUsageQuery.getScanOptions());
        AppScanner.getInstance().startScan(scanListener);
    }

    public void reregisterAppListener() {
        AppScanner.getInstance().setScanOptions(AppUsageQuery.getScanOptions());
        AppScanner.getInstance().startScan(scanListener);
    }

    /**
     * Shows a recommendation when ads are not allowed or the user is ad-free. Otherwise it
     * requests one native ad, unless a load is already running (adLoader is not null). It runs
     * again after an ad click or a recommendation selection to refill the slot.
     */
    private void updateAdArea() {
        Logger3.d(TAG, "updateAdArea()");
        NativeAdManager2.getInstance().logAdChance("0_InFeed_AppManagerFuntionPage");
        if (!RecommendManager.getInstance().shouldShowAd() || RemoteConfig2.getInstance().isAdFree()) {
            showRecommendContent();
            return;
        }

        if (adLoader == null) {
            Logger3.d(TAG, "updateAdArea(), start load ad");
            adLoader = NativeAdManager2.getInstance().createLoader(PlacementNameResolver.resolvePlacementName("NewManyInOne", "NewManyInOne"));
            adLoader.load(1, new NativeAdLoader.LoadCallback() {
                @Override
                public void onLoadSuccess(NativeAdLoader loader, List<NativeAd4> adList) {
                    // Cleared first in both callbacks, so a later updateAdArea can start a new
                    // load.
                    adLoader = null;

                    if (adList == null || adList.isEmpty()) {
                        return;
                    }
                    Logger3.d(TAG, "updateAdArea(), onAdReceived(), ad list size = " + adList.size());
                    // All ads are kept for release in onDestroyView, but only the first is shown.
                    loadedAds.addAll(adList);

                    if (!host.isFinishing()) {
                        adPendingImpression = true;
                        showNativeAd(adList.get(0));
                    }
                }

                @Override
                public void onLoadFailed(NativeAdLoader loader, AdError2 error) {
                    adLoader = null;

                    // A failure with a null error leaves the slot as it is.
                    if (error != null) {
                        showRecommendContent();
                    }
                }
            });
        }
    }

    private void showNativeAd(NativeAd4 ad) {
        if (isDestroyed) {
            return;
        }

        // An expired or released ad is skipped, and the slot keeps its current content.
        if (ad == null || ad.isExpired() || ad.isReleased()) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        adContainer.setLayoutParams(layoutParams);

        final View adView = LayoutInflater.from(AppContext2.getContext()).inflate(R.layout.fu, null);
        NativeAdView nativeAdView = new NativeAdView(host);
        nativeAdView.setAdContentView(adView);
        nativeAdView.setAdActionView(adView.findViewById(R.id.bk));
        nativeAdView.setAdBodyView((TextView) adView.findViewById(R.id.bq));
        AcbNativeAdIconView adIconView = adView.findViewById(R.id.c7);
        // RGB_565 uses two bytes per pixel instead of the four of ARGB_8888, which reduces the
        // memory taken by the icon bitmap.
        adIconView.setBitmapConfig(Bitmap.Config.RGB_565);
        nativeAdView.setAdIconView(adIconView);
        nativeAdView.setAdTitleView((TextView) adView.findViewById(R.id.cm));
        nativeAdView.setAdChoiceView((ViewGroup) adView.findViewById(R.id.bt));
        headerView.findViewById(R.id.a66);
        // A click calls updateAdArea, which loads a new ad or shows a recommendation in this slot.
        ad.setClickListener(new NativeAd4.AdClickListener() {
            @Override
            public void onAdClicked(AdClickEvent event) {
                updateAdArea();
                EventLogger.logEvent("AppManager_Ad_Clicked", "AdType", "Native");
            }
        });

        adContainer.setVisibility(View.VISIBLE);
        // Any earlier ad or banner is removed, so the slot holds exactly one view.
        adContainer.removeAllViews();
        adContainer.addView(nativeAdView);
        nativeAdView.bindAd(ad, "0_InFeed_AppManagerFuntionPage");
        EventLogger.logEvent("AppManager_Ad_Viewed", "AdType", "Native");
    }

    private void showRecommendContent() {
        Logger3.i("RR_PLACEMENT", "UninstallFragment showRecommendContent()");
        if (isDestroyed) {
            return;
        }
        // The previous content is released before it is replaced, so only one recommendation holds
        // resources at a time.
        if (recommendContent != null) {
            recommendContent.release();
        }
        recommendContent = RecommendManager.getInstance().getRecommendContent();
        if (recommendContent != null) {
            // Selecting the banner calls updateAdArea, which may replace it with an ad.
            View recommendBanner = recommendContent.createView(new SelectionListener() {
                @Override
                public void onSelected(String placement) {
                    updateAdArea();
                }
            });
            // When no banner view is created, the container keeps whatever it showed before.
            if (recommendBanner != null) {
                adContainer.setVisibility(View.VISIBLE);
                adContainer.removeAllViews();
                adContainer.addView(recommendBanner);
            }
        }
    }

    /**
     * Shows a permission reminder and gives it a runnable. When run, the runnable listens for
     * usage-access changes for up to two minutes.
     */
    private void requestUsageAccess() {
        final Runnable accessGrantedRunnable = new Runnable() {
            @Override
            public void run() {
                final UsageAccessMonitor.UsageAccessListener usageListener = new UsageAccessMonitor.UsageAccessListener() {

                    @Override
                    public void onUsageAccessChanged(boolean isGranted) {
                        // On grant, size sorting is selected and the list is emptied, so the next
                        // scan (started by onResume once SettingsActivity is brought back) refills
                        // the rows one by one with size data.
                        if (isGranted) {
                            sizeSortButton.setSelected(true);
                            nameSortButton.setSelected(false);
                            appAdapter.setApps(new ArrayList<HSAppInfo>(), sizeSortButton.isSelected() ? 0 : 1);
                            appAdapter.notifyDataSetChanged();
                            UsageAccessMonitor.getInstance().removeListener(this);
                            // Also drops the pending two-minute timeout, since the listener has
                            // already removed itself.
                            handler.removeCallbacksAndMessages(null);
                            NotificationManagerHelper.getInstance().dismissHintTip();

                            Toast.makeText(AppContext2.getContext(), R.string.l7, Toast.LENGTH_SHORT).show();
                            // An application context has no task, so FLAG_ACTIVITY_NEW_TASK is
                            // required; SINGLE_TOP with CLEAR_TOP brings the existing
                            // SettingsActivity back to the front.
                            AppContext2.getContext().startActivity(new Intent(AppContext2.getContext(), SettingsActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                    }
                };
                UsageAccessMonitor.getInstance().addListener(usageListener);
                // The timeout is 2 × 60 × 1000 = 120000 ms; if access is not granted by then, the
                // listener is removed.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != usageListener) {
                            UsageAccessMonitor.getInstance().removeListener(usageListener);
                        }
                    }
                }, 2*60*1000);
            }
        };
        PermissionDialogHelper.getInstance().showRepeatReminder(host, accessGrantedRunnable, AppContext2.getContext().getString(R.string.be, AppContext2.getContext().getString(R.string.app_name)));
    }

    /**
     * Below Android O size sorting always works; from O onward it requires usage stats permission.
     */
    private boolean isSizeSortSupported() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        } else if (PermissionHelper.hasUsageStatsPermission()) {
            return true;
        }
        return false;
    }
}

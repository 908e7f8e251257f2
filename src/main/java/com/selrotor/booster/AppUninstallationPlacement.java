package com.selrotor.booster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/**
 * Reminders shown when an app is uninstalled (work process), such as the files it left behind.
 * The contents check against the removed package; the first valid one in priority order shows.
 * Updates, which remove and re-add a package, do not count.
 */
public class AppUninstallationPlacement {
    private static final String[] PRIORITY = {"Application", "ContentRecommendRule", "PlacementsA", "AppUninstall", "Priority"};

    private final ContentQueue<PlacementContent> contents = new ContentQueue<>(PRIORITY);

    private static class Holder {
        private static final AppUninstallationPlacement INSTANCE = new AppUninstallationPlacement();
    }

    public static AppUninstallationPlacement getInstance() {
        return Holder.INSTANCE;
    }

    private AppUninstallationPlacement() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        AppContext2.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Uri data = intent.getData();
                if (data != null && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    onPackageRemoved(data.getSchemeSpecificPart());
                }
            }
        }, filter);
    }

    public void addContent(PlacementContent content) {
        contents.add(content.getContentKey(), content);
    }

    void onPackageRemoved(final String packageName) {
        contents.showFirstValid(new ContentQueue.Checker<PlacementContent>() {
            @Override
            public void check(PlacementContent content, final ContentQueue.Result result) {
                content.checkContent(packageName, new PlacementContent.ContentCallback() {
                    @Override
                    public void onResult(boolean isValid) {
                        result.onResult(isValid);
                    }
                });
            }

            @Override
            public void show(PlacementContent content) {
                content.onAppBackToLauncher();
            }

            @Override
            public String keyOf(PlacementContent content) {
                return content.getContentKey();
            }
        }, null);
    }
}

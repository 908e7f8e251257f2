package com.selrotor.booster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/**
 * What the app does when another app is installed (work process): the registered items are asked
 * in priority order, and the first that acts on the new package ends the turn. Updates of an
 * installed app are not new installs.
 */
public class AppInstallationPlacement {
    private static final String[] PRIORITY = {"Application", "ContentRecommendRule", "PlacementsA", "AppInstall", "Priority"};

    private final ContentQueue<InstallationPlacementItem> items = new ContentQueue<>(PRIORITY);

    private static class Holder {
        private static final AppInstallationPlacement INSTANCE = new AppInstallationPlacement();
    }

    public static AppInstallationPlacement getInstance() {
        return Holder.INSTANCE;
    }

    private AppInstallationPlacement() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        AppContext2.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Uri data = intent.getData();
                if (data != null && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    onPackageAdded(data.getSchemeSpecificPart());
                }
            }
        }, filter);
    }

    public void addContent(InstallationPlacementItem item) {
        items.add(item.getName(), item);
    }

    void onPackageAdded(final String packageName) {
        items.showFirstValid(new ContentQueue.Checker<InstallationPlacementItem>() {
            @Override
            public void check(InstallationPlacementItem item, final ContentQueue.Result result) {
                item.getValueAsync(packageName, new InstallationPlacementItem.ValueCallback() {
                    @Override
                    public void onResult(boolean handled) {
                        result.onResult(handled);
                    }
                });
            }

            @Override
            public void show(InstallationPlacementItem item) {
                // The item has already acted on the package while answering.
            }

            @Override
            public String keyOf(InstallationPlacementItem item) {
                return item.getName();
            }
        }, null);
    }
}

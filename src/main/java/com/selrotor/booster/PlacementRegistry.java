package com.selrotor.booster;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Reminders shown when the user leaves an app for the home screen (work process), such as the
 * junk that app left behind. The contents check against the package just left; the first valid one
 * in priority order shows, and none within the reminders' common interval after the last one.
 */
public class PlacementRegistry {
    private static final String[] PRIORITY = {"Application", "ContentRecommendRule", "PlacementsA", "AppBackToLauncher", "Priority"};

    private final ContentQueue<PlacementContent> contents = new ContentQueue<>(PRIORITY);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String lastPackage;

    private static class Holder {
        private static final PlacementRegistry INSTANCE = new PlacementRegistry();
    }

    public static PlacementRegistry getInstance() {
        return Holder.INSTANCE;
    }

    private PlacementRegistry() {
        TopAppManager.getInstance().registerRemoteListener(new TopAppListener.TopAppListenerStub() {
            @Override
            public void onTopAppChanged(final String packageName) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onTopApp(packageName);
                    }
                });
            }
        });
    }

    public void addContent(PlacementContent content) {
        contents.add(content.getContentKey(), content);
    }

    private void onTopApp(String packageName) {
        String left = lastPackage;
        lastPackage = packageName;
        if (TextUtils.isEmpty(left) || TextUtils.equals(left, packageName) || !PackageUtils.isHomeApp(packageName)
                || PackageUtils.isHomeApp(left) || TextUtils.equals(left, AppContext2.getContext().getPackageName())) {
            return;
        }
        if (!UserPresentPlacement.isIntervalPassed()) {
            return;
        }
        final String appLeft = left;
        contents.showFirstValid(new ContentQueue.Checker<PlacementContent>() {
            @Override
            public void check(PlacementContent content, final ContentQueue.Result result) {
                content.checkContent(appLeft, new PlacementContent.ContentCallback() {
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

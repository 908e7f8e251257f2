/*
 * Cleans up notification-organizer data when an app is uninstalled. On a package-removed broadcast
 * that is not part of a replace, it asks the provider to drop the package from the unblock list.
 * Then, on a pool thread, it deletes the package's records and remind records and signals the
 * notification bar to refresh. It does nothing below API 18, for a missing action, or for any
 * other action.
 */
package com.selrotor.booster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

public class PackageRemovedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {//api 18
            return;
        }
        switch (intent.getAction()) {
            case Intent.ACTION_PACKAGE_REMOVED:
                // Ignore the case in which the app is removed and reinstalled. For example, when an app is upgraded.
                if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    Uri uri = intent.getData();
                    if (uri == null) {
                        break;
                    }
                    // For a package: URI, the scheme-specific part is the bare package name, so
                    // "package:com.example.app" gives "com.example.app".
                    final String packageName = uri.getSchemeSpecificPart();
                    if (TextUtils.isEmpty(packageName)) {
                        break;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("EXTRA_APP_PACKAGE_NAME", packageName);
                    // The provider call runs synchronously on the receiver's thread, before the
                    // background deletes are queued.
                    ProviderCaller2.callProvider(AppContext2.getContext(),
                            JunkDataRepository.getProviderUri(AppContext2.getContext()),
                            "METHOD_REMOVE_APP_FROM_UNBLOCK_LIST", null, bundle);
                    ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Both deletes match package_name exactly. NotificationBannerManager
                            // fills that column from info.tag.
                            AppContext2.getContext().getContentResolver().delete(
                                    JunkDataRepository.getRecordsUri(AppContext2.getContext()),
                                    "package_name=?", new String[]{packageName});
                            AppContext2.getContext().getContentResolver().delete(
                                    JunkDataRepository.getRemindRecordsUri(AppContext2.getContext()),
                                    "package_name=?", new String[]{packageName});
                            // Runs after both deletes, so anything refreshing on this signal sees
                            // the cleaned tables.
                            NotificationBarProvider.notifyUpdate();
                        }
                    });
                }
                break;
        }
    }

}

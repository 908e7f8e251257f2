/*
 * Decides from remote config whether to prompt for an app upgrade, and builds the prompt dialog.
 * shouldShowUpgradeAlert compares the installed version code with the configured one and checks a
 * per-version "shown" flag. Both dialog buttons set that flag, so a non-forced prompt appears once
 * per configured version. In forced mode (UpgradeType 2) the flag is ignored and the dismiss
 * button is hidden.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class UpgradeAlertHelper {

    public static boolean shouldShowUpgradeAlert() {
        if (!RemoteConfig.getBoolean("Application", "UpgradeAlert", "UpgradeSwitch")) {
            return false;
        }
        int versionCodeInCloud = RemoteConfig.getInt(new String[]{"Application", "UpgradeAlert", "VersionCode"});
        Context context = AppContext2.getContext();
        int version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
            version = versionCodeInCloud;
        }
        if (version >= versionCodeInCloud) {
            return false;
        }
        // Forced upgrades skip the shown check, so the prompt returns on every call until the
        // installed version catches up.
        if (isForcedUpgrade()) {
            return true;
        }

        InterProcessPreferences prefs = InterProcessPreferences.create(context, "optimizer_upgrade_alert");
        // The flag is keyed by the configured version code, for example the prefix followed by 42.
        // Raising that code in config therefore shows the alert again.
        return !prefs.getBoolean(KEY_UPGRADE_ALERT_SHOWN_IN + versionCodeInCloud, false);
    }

    private static final String KEY_UPGRADE_ALERT_SHOWN_IN = "PREF_KEY_UPGRADE_ALERT_SHOWN_IN_VERSIOIN_CODE_";

    public static boolean isForcedUpgrade() {
        return 2 == RemoteConfig.getInt(new String[]{"Application", "UpgradeAlert", "UpgradeType"});
    }

    public static AlertDialog createUpgradeDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.hc, null);

        TextView messageTextView = (TextView) view.findViewById(R.id.bb0);
        TextView titleTextView = (TextView) view.findViewById(R.id.bb1);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        // Title and message come from localized copy under the UpgradeCopy config path, chosen by
        // the current language and country codes.
        titleTextView.setText(LanguageUtils.resolveLocalizedValue(LanguageUtils.getLanguageCode(), LanguageUtils.getCountryCode(),
                "Application", "UpgradeAlert", "UpgradeCopy", "Title"));
        messageTextView.setText(LanguageUtils.resolveLocalizedValue(LanguageUtils.getLanguageCode(), LanguageUtils.getCountryCode(),
                "Application", "UpgradeAlert", "UpgradeCopy", "Message"));

        builder.setPositiveButton(R.string.ah6, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the store page for this package, marks the configured version as shown and
                // logs the click.
                MarketResolver.openMarket(AppContext2.getContext(), AppContext2.getContext().getPackageName());
                InterProcessPreferences prefs = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_upgrade_alert");
                prefs.putBoolean(KEY_UPGRADE_ALERT_SHOWN_IN + RemoteConfig.getInt(new String[]{"Application", "UpgradeAlert", "VersionCode"}), true);
                EventLogger.logEvent("UpdateAlert_BtnUpdate_Clicked");
            }
        });

        builder.setNegativeButton(R.string.ye, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing also marks the version as shown, which stops later non-forced prompts
                // for it.
                InterProcessPreferences prefs = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_upgrade_alert");
                prefs.putBoolean(KEY_UPGRADE_ALERT_SHOWN_IN + RemoteConfig.getInt(new String[]{"Application", "UpgradeAlert", "VersionCode"}), true);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Button negativeButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                int color = AppContext2.getContext().getResources().getColor(R.color.d0);
                negativeButton.setTextColor(color);

                if (isForcedUpgrade()) {
                    // INVISIBLE rather than GONE keeps the button's space in the layout.
                    negativeButton.setVisibility(View.INVISIBLE);
                }
                EventLogger.logEvent("UpdateAlert_viewed");
            }
        });
        // An outside tap does not close the dialog, so it ends through the buttons or whatever
        // AlertDialog allows.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}

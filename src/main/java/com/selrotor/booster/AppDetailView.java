package com.selrotor.booster;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerio.device.common.HSAppInfo;

import java.text.DateFormat;
import java.util.Date;

/**
 * Dialog with one installed app's details (package, version, size, install date) and an uninstall
 * button that hands the app to the listener.
 */
public class AppDetailView extends AlertDialog {

    public interface DetailListener {
        void onUninstallClicked(HSAppInfo appInfo);
    }

    private final LinearLayout content;
    private HSAppInfo appInfo;
    private DetailListener detailListener;

    public AppDetailView(Context context) {
        super(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding / 2, padding, 0);
        setView(content);
        setButton(BUTTON_POSITIVE, context.getString(R.string.bi), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (detailListener != null && appInfo != null) {
                    detailListener.onUninstallClicked(appInfo);
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public void setAppInfo(HSAppInfo appInfo) {
        this.appInfo = appInfo;
        Context context = getContext();
        PackageManager packageManager = context.getPackageManager();
        setTitle(appInfo.getAppName());
        content.removeAllViews();
        addLine(appInfo.getPackageName());
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(appInfo.getPackageName(), 0);
            setIcon(packageManager.getApplicationIcon(appInfo.getPackageName()));
            addLine(context.getString(R.string.app_detail_version, String.valueOf(packageInfo.versionName)));
            addLine(context.getString(R.string.app_detail_installed,
                    DateFormat.getDateInstance().format(new Date(packageInfo.firstInstallTime))));
        } catch (PackageManager.NameNotFoundException e) {
            // Uninstalled meanwhile: only what the scan found is shown.
        }
        FileSizeFormatter size = new FileSizeFormatter(appInfo.getSize());
        addLine(context.getString(R.string.app_detail_size, size.number + size.unit));
    }

    public void setDetailListener(DetailListener listener) {
        detailListener = listener;
    }

    private void addLine(String text) {
        TextView line = new TextView(getContext());
        line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        line.setText(text);
        content.addView(line);
    }
}

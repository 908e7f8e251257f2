package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridazo.test.module.smartdock.data.models.PredictionResult;
import com.bridazo.test.module.smartdock.popup.SmartDockPopupView;

import java.util.ArrayList;
import java.util.List;

/**
 * The smart dock's popup, offered when the user unlocks the device: the four apps the dock
 * predicts for this hour, one tap away. It is offered only with the popup switched on, usage
 * access and overlay permission granted, and four launchable predictions at hand.
 */
public class SmartDockExternalContent implements UserPresentPlacementContent {

    private static final int[] LABEL_IDS = {R.id.b3m, R.id.b3n, R.id.b3o, R.id.b3p};
    private static final int[] ICON_IDS = {R.id.b3a, R.id.b3b, R.id.b3c, R.id.b3d};

    /** The apps the last validity check found, shown by actForUserPresent. */
    private final List<String> packages = new ArrayList<>();
    private SmartDockPopupView popupView;

    @Override
    public String getContentKey() {
        return "SmartDock";
    }

    @Override
    public void checkValidity(final ValidityCallback callback) {
        Context context = AppContext2.getContext();
        if (!SmartDockCompat.isSmartDockSupported() || !SmartDockPrefs.isPopupEnabled()
                || !PermissionHelper.hasUsageStatsPermission()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context))) {
            callback.onResult(false);
            return;
        }
        SmartDockManager.getInstance().requestPrediction(1, System.currentTimeMillis(), 1, new SmartDockManager.PredictionListener() {
            @Override
            public void onPredictionReady(List<PredictionResult> resultList) {
                packages.clear();
                for (PredictionResult result : resultList) {
                    if (packages.size() < LABEL_IDS.length && PackageUtils.isPackageInstalled(result.category)
                            && PackageUtils.hasLaunchIntent(result.category)) {
                        packages.add(result.category);
                    }
                }
                callback.onResult(packages.size() == LABEL_IDS.length);
            }
        });
    }

    @Override
    public void actForUserPresent() {
        final Context context = AppContext2.getContext();
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        dismiss(windowManager);
        popupView = new SmartDockPopupView(context, null);
        final SmartDockPopupView shown = popupView;
        shown.setListener(new SmartDockPopupView.PopupCloseListener() {
            @Override
            public void onDismiss() {
                dismiss(windowManager);
            }
        });
        for (int i = 0; i < packages.size(); i++) {
            final String packageName = packages.get(i);
            ((TextView) shown.findViewById(LABEL_IDS[i])).setText(AppNameProvider.getInstance().getAppName(packageName));
            ImageView icon = (ImageView) shown.findViewById(ICON_IDS[i]);
            icon.setImageDrawable(NotificationUtils.getAppIcon(packageName));
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss(windowManager);
                    Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    if (launch != null) {
                        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(launch);
                    }
                    EventTracker.logEvent("SmartDock_Popup_Icon_Clicked");
                }
            });
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = ResourceUtils.selectForApi26(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // Focusable, so the back key reaches the popup and closes it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        try {
            windowManager.addView(shown, params);
            EventTracker.logEvent("SmartDock_Popup_Viewed");
        } catch (RuntimeException e) {
            popupView = null;
        }
    }

    private void dismiss(WindowManager windowManager) {
        if (popupView != null) {
            try {
                windowManager.removeViewImmediate(popupView);
            } catch (RuntimeException e) {
                // Already gone with its window.
            }
            popupView = null;
        }
    }
}

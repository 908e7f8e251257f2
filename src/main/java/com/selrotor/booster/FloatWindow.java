package com.selrotor.booster;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Arrays;
import java.util.List;

/**
 * Holds a 1x1 pixel overlay window containing a SurfaceView, giving the camera a preview target
 * with no visible UI.
 */
public class FloatWindow {

    private static final String TAG = FloatWindow.class.getName();
    private final int width = 1;
    private final int height = 1;
    private WindowManager windowManager;
    private RelativeLayout layout = null;
    private SurfaceView surfaceView = null;

    public FloatWindow() {

    }

    /**
     * Creates the window lazily on the first call. Later calls return the same view even if adding
     * the window failed.
     */
    public SurfaceView getSurfaceView() {

        if (layout == null) {
            createFloatWindow();
        }
        return surfaceView;
    }

    /**
     * Checks only that the manifest requests SYSTEM_ALERT_WINDOW, not that it has been granted.
     */
    private boolean hasOverlayPermission() {
        PackageManager packageManager = AppContextHolder.getInstance().getContext().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(AppContextHolder.getInstance().getContext().getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = packageInfo.requestedPermissions;

            if (requestedPermissions == null) {
                return false;
            }

            List<String> requestedPermissionsList = Arrays.asList(requestedPermissions);

            if (requestedPermissionsList.contains("android.permission.SYSTEM_ALERT_WINDOW")) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException ex) {
            ThrowableExtension.printStackTrace(ex);
        }

        return false;
    }


    public void createFloatWindow() {
        Logger3.d(TAG, "createFloatWindow");
        WindowManager wmgr = getWindowManager();

        layout = new RelativeLayout(AppContextHolder.getInstance().getContext());
        surfaceView = new SurfaceView(AppContextHolder.getInstance().getContext());

        RelativeLayout.LayoutParams svlp = new RelativeLayout.LayoutParams(
                width, height);
        layout.addView(surfaceView, svlp);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        boolean hasSystemWindowAlertPermission = hasOverlayPermission();
        Logger3.d(TAG, "hasSystemWindowAlertPermission : " + hasSystemWindowAlertPermission);
        // TYPE_PHONE needs the overlay permission; without it TYPE_TOAST is used.
        if (hasSystemWindowAlertPermission) {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        }

        params.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so the window never takes input away from the app
        // underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;

        params.width = width;
        params.height = height;
        params.x = 0;
        params.y = 0;

        layout.setLayoutParams(params);

        try {
            // A failure here still leaves layout set, so getSurfaceView never tries again.
            wmgr.addView(layout, params);
        } catch (Exception e) {
        }

    }

    private synchronized WindowManager getWindowManager() {
        if (this.windowManager == null) {
            this.windowManager = (WindowManager) AppContextHolder.getInstance().getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
        }
        return this.windowManager;
    }

}

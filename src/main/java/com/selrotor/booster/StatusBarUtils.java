package com.selrotor.booster;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helpers for screens that draw their own header colour: make the bar see-through,
 * darken it by an alpha, colour it, and read its height for padding.
 */
public class StatusBarUtils {

    /**
     * Tag of the view setStatusBarAlpha lays over the status bar, so a second call reuses it.
     */
    private static final String ALPHA_VIEW_TAG = "status_bar_alpha_view";

    private StatusBarUtils() {
    }

    /**
     * Lets the content draw behind a transparent status bar (API 21+); on API 19 and 20 the bar
     * is made translucent instead. Callers pad their top views by getStatusBarHeight.
     */
    public static void setTranslucentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Darkens the status bar area with black at the given alpha (0-255), e.g. 44 for a light
     * shade, by laying a view of the bar's height over the top of the window.
     */
    public static void setStatusBarAlpha(Activity activity, int alpha) {
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View alphaView = decorView.findViewWithTag(ALPHA_VIEW_TAG);
        if (alphaView == null) {
            alphaView = new View(activity);
            alphaView.setTag(ALPHA_VIEW_TAG);
            decorView.addView(alphaView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight(activity)));
        }
        alphaView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
    }

    /**
     * Colours the status bar (API 21+; older versions keep the system colour).
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Colours the status bar with the colour darkened by the given alpha (0 leaves it as is, 255
     * makes it black).
     */
    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        float keep = 1f - alpha / 255f;
        int darkened = Color.argb(Color.alpha(color), (int) (Color.red(color) * keep + 0.5f),
                (int) (Color.green(color) * keep + 0.5f), (int) (Color.blue(color) * keep + 0.5f));
        setStatusBarColor(activity, darkened);
    }

    /**
     * The status bar height in pixels, or 0 when the system does not define it.
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}

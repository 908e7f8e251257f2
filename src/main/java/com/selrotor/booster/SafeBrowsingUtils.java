/*
 * Static helpers for the safe-browsing feature: extracting a host from a URL, asking the launcher
 * to add a home-screen shortcut to the browser, querying a remote diagnostic page for a site's
 * threat status, rendering a drawable into a bitmap, and reading and writing settings. Every
 * setting lives in the optimizer_safe_browsing store, which InterProcessPreferences opens by name
 * on each call, and each getter has its own default. getEraseMinutes turns the stored erase time
 * type into minutes.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeBrowsingUtils {


    public static String extractHost(String url) {
        Matcher matcher;
        Pattern urlPattern;
        urlPattern = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+");
        matcher = urlPattern.matcher(url);
        if (matcher.find()) {
            return matcher.group();
        } else {
            return "";
        }
    }

    /**
     * Should verify the non-null status of [context] beforehand
     */
    public static void addShortcut(Context context, boolean showToast) {
        // The shortcut launches BrowserActivity with CLEAR_TOP and SINGLE_TOP, so an instance
        // already in the task is brought forward with the activities above it cleared instead of a
        // new one being stacked.
        Intent shortcutIntent;
        shortcutIntent = new Intent(context,
                BrowserActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        final Intent addIntent;
        // The install request is a broadcast, so a shortcut appears only if the launcher handles
        // it; the name is read through the given context but the icon resource through the
        // application context.
        addIntent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        addIntent.putExtra("duplicate", false); // 不允许重复创建
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getResources().getString(R.string.a72));

        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(AppContext2.getContext(),
                        R.drawable.ic_safe_browsing_shortcut));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                shortcutIntent);
        context.sendBroadcast(addIntent);

        if (showToast) {
            Toast.makeText(context, AppContext2.getContext().getResources().getString(R.string.a7a), Toast.LENGTH_SHORT).show();
        }

    }

    public static int queryThreatStatus(String url) {
        final int STATUS_UNKNOWN = 0;
        final int STATUS_SAFE = 1;
        final int STATUS_UNSAFE = 2;
        int result = STATUS_UNKNOWN;
        HttpRequest request;
        request = new HttpRequest(System.getProperty("booster.safebrowsing.url", "https://www.google.com") + "/safebrowsing/diagnostic?output=pb&site=" + ("http://" + url),
                HttpConnection.HttpMethod.GET);
        request.execute();
        if (request.isSuccessful()) {
            String response;
            response = request.getResponseString();
            // A failed request, an empty body or a body without the list_status object all return
            // 0.
            if (TextUtils.isEmpty(response)) {
            } else {
                int index;
                final String startFlag = "{\"list_status\"";
                index = response.indexOf(startFlag);
                if (index >= 0) {
                    // 取json字符串
                    String json;
                    // The JSON text runs from the list_status marker to the end of the body, minus
                    // its last two characters.
                    json = response.substring(index, response.length() - 2);
                    try {
                        JSONObject object = new JSONObject(json);
                        // Either malware flag being true gives 2, and both false give 1; a missing
                        // key or malformed JSON throws JSONException, which is logged and leaves
                        // 0.
                        if (object.getBoolean("is_malware")
                                || object.getBoolean("is_malware_download")) {
                            result = STATUS_UNSAFE;
                        } else {
                            result = STATUS_SAFE;
                        }
                    } catch (JSONException e) {
                        Throwable ex = e;
                        ThrowableExtension.YP(ex);
                    }
                }
            }
        }

        return result;
    }

    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        // Non-positive sizes are raised to 1 because a bitmap needs at least one pixel each way;
        // opaque drawables use the smaller RGB_565 format, all others ARGB_8888 to keep alpha. The
        // drawable's bounds are changed to fill the bitmap and stay that way after the call.
        Bitmap bitmap = Bitmap.createBitmap(width <= 0 ? 1 : width,
                height <= 0 ? 1 : height, drawable.getOpacity() != PixelFormat.OPAQUE ?
                        Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static boolean isBrowsingStarted() {

        // An unset key reads as false.
        return InterProcessPreferences.create(AppContext2.getContext(), "optimizer_safe_browsing")
                .getBoolean("PREF_KEY_START_BROWSING", false);
    }

    public static void setBrowsingStarted() {
        InterProcessPreferences.create(AppContext2.getContext(), "optimizer_safe_browsing")
                .putBoolean("PREF_KEY_START_BROWSING", true);
    }

    /**
     * 1: GOOGLE 2: BING 3: YAHOO
     */
    public static int getEngineType() {

        // An unset engine type reads as 1, and normalizeUrl also treats any value other than 2 or
        // 3 as 1.
        return InterProcessPreferences.create(AppContext2.getContext(), "optimizer_safe_browsing")
                .getInt("PREF_KEY_ENGINE_TYPE", 1);
    }

    public static void setEngineType(int type) {
        InterProcessPreferences.create(AppContext2.getContext(), "optimizer_safe_browsing")
                .putInt("PREF_KEY_ENGINE_TYPE", type);
    }

    /**
     * 1: 10min 2: 20min 3: 30min 4: 1hour
     */
    public static int getEraseTimeType() {
        // An unset type reads as 1, which getEraseMinutes maps to 10 minutes.
        return InterProcessPreferences.create(AppContext2.getContext(), "optimizer_safe_browsing")
                .getInt("PREF_KEY_ERASE_TIME_TYPE", 1);
    }

    public static void setEraseTimeType(int type) {
        InterProcessPreferences.create(AppContext2.getContext(), "optimizer_safe_browsing")
                .putInt("PREF_KEY_ERASE_TIME_TYPE", type);
    }

    public static boolean isAppLocked() {
        // False when never set; BrowserPanel then shows the password dialog before opening
        // bookmarks.
        return InterProcessPreferences.create(AppContext2.getContext(), "optimizer_safe_browsing")
                .getBoolean("PREF_KEY_IS_LOCK", false);
    }

    public static void lockApp() {
        InterProcessPreferences.create(AppContext2.getContext(), "optimizer_safe_browsing")
                .putBoolean("PREF_KEY_IS_LOCK", true);
    }

    public static void setPasswordStyle(int style) {
        InterProcessPreferences.create(AppContext2.getContext(), "optimizer_safe_browsing")
                .putInt("PREF_KEY_PASSWORD_STYLE", style);
    }

    public static int getPasswordStyle() {
        // An unset style reads as 101.
        return InterProcessPreferences.create(AppContext2.getContext(), "optimizer_safe_browsing")
                .getInt("PREF_KEY_PASSWORD_STYLE", 101);
    }

    public static void setPasswordPattern(String pattern) {
        InterProcessPreferences.create(AppContext2.getContext(), "optimizer_safe_browsing")
                .putString("PREF_KEY_PASSWORD_PATTERN", pattern);
    }

    public static String getPasswordPattern() {
        // The pattern and PIN getters both return PASSWORD_DEFAULT when nothing has been saved.
        return InterProcessPreferences.create(AppContext2.getContext(), "optimizer_safe_browsing")
                .getString("PREF_KEY_PASSWORD_PATTERN", "PASSWORD_DEFAULT");
    }

    public static void setPasswordPin(String pin) {
        InterProcessPreferences.create(AppContext2.getContext(), "optimizer_safe_browsing")
                .putString("PREF_KEY_PASSWORD_PIN", pin);
    }

    public static String getPasswordPin() {
        return InterProcessPreferences.create(AppContext2.getContext(), "optimizer_safe_browsing")
                .getString("PREF_KEY_PASSWORD_PIN", "PASSWORD_DEFAULT");
    }

    public static void setFirstShowTipShown() {
        InterProcessPreferences.create(AppContext2.getContext(), "optimizer_safe_browsing")
                .putBoolean("PREF_KEY_FIRST_SHOW_TIP", true);
    }

    /**
     * Starts false and becomes true only through setFirstShowTipShown, after which the home button
     * skips its confirmation dialog.
     */
    public static boolean isFirstShowTip() {
        return InterProcessPreferences.create(AppContext2.getContext(), "optimizer_safe_browsing")
                .getBoolean("PREF_KEY_FIRST_SHOW_TIP", false);
    }

    public static boolean isShowCheckScan() {
        return InterProcessPreferences.create(AppContext2.getContext(), "optimizer_safe_browsing")
                .getBoolean("PREF_KEY_SHOW_CHECK_SCAN", false);
    }

    public static void setShowCheckScan(boolean isShow) {
        InterProcessPreferences.create(AppContext2.getContext(), "optimizer_safe_browsing")
                .putBoolean("PREF_KEY_SHOW_CHECK_SCAN", isShow);
    }

    public static boolean isShowProtectPage() {
        return InterProcessPreferences.create(AppContext2.getContext(), "optimizer_safe_browsing")
                .getBoolean("PREF_KEY_SHOW_PROTECT_PAGE", false);
    }

    public static void setShowProtectPage(boolean isShow) {
        InterProcessPreferences.create(AppContext2.getContext(), "optimizer_safe_browsing")
                .putBoolean("PREF_KEY_SHOW_PROTECT_PAGE", isShow);
    }

    public static boolean isEraseToday() {
        // A missing timestamp reads as 0, the epoch, so the check is false unless the stored time
        // falls on the same day as now, as judged by DateUtils.isSameDay.
        long lastTime = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_safe_browsing")
                .getLong("PREF_KEK_TODAY_ERASE_TIME", 0L);
        return DateUtils.isSameDay(lastTime, System.currentTimeMillis());

    }

    public static void saveTodayEraseTime() {
        InterProcessPreferences.create(AppContext2.getContext(), "optimizer_safe_browsing")
                .putLong("PREF_KEK_TODAY_ERASE_TIME", System.currentTimeMillis());
    }

    /**
     * Maps types 1 to 4 to 10, 20, 30 and 60 minutes; any other stored value gives 0.
     */
    public static int getEraseMinutes() {
        int type = getEraseTimeType();
        int minutes = 0;
        switch (type) {
            case 1:
                minutes = 10;
                break;
            case 2:
                minutes = 20;
                break;
            case 3:
                minutes = 30;
                break;
            case 4:
                minutes = 60;
                break;
            default:
                break;
        }
        return minutes;
    }
}

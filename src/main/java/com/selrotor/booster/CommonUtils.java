/*
 * Holds stateless Android helpers: debuggable flag, network state, locale language code, guarded
 * broadcast sending, a random check and calendar-day arithmetic. Only the debuggable flag keeps
 * state, in a static cache that is filled on the first call with a non-null context. Day
 * comparisons use the default Calendar, so they follow the device's time zone.
 */
package com.selrotor.booster;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CommonUtils {
    public static boolean isDebuggable(Context context) {
        // The flag is computed once; later calls ignore the context passed in.
        if (debuggableCache != null) {
            return debuggableCache;
        } else if (context != null) {
            debuggableCache = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            return debuggableCache;
        }

        // A null context returns false without caching, so a later call with a real context still
        // computes the flag.
        return false;
    }

    public static String getFrameworkPermission(Context context) {
        return context.getPackageName() + ".permission.FRAMEWORK_SECURITY";
    }

    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            try {
                NetworkInfo networkInfo =
                        ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                                .getActiveNetworkInfo();
                // No active network gives null, which counts as not connected; a failing system
                // service also returns false after printing the stack trace.
                return (networkInfo != null && networkInfo.isConnected());
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    private static Boolean debuggableCache = null;

    public static <T> T firstNonNull(T a, T b) {
        return a != null ? a : b;
    }

    /**
     * Math.random() is in [0, 1), so 0.3 is true about 30% of the time and any value of 1 or more
     * is always true.
     */
    public static boolean isWithinProbability(float probability) {
        return Math.random() <= probability;
    }

    public static String getLanguageCode() {
        Locale locale = Locale.getDefault();
        String lang = "";
        if (locale != null) {
            String settingLanguage = locale.toString();
            // Maps Traditional Chinese regions to one code, e.g. "zh_TW" or "zh_HK" gives "zh-hk",
            // "zh_CN" gives "zh-cn", and "en_US" falls through to "en".
            if (settingLanguage.contains("zh_")) {
                if (settingLanguage.contains("zh_TW") || settingLanguage.contains("zh_HK")) {
                    lang = "zh-hk";
                } else {
                    lang = "zh-cn";
                }
            } else {
                lang = Locale.getDefault().getLanguage();
            }
        }

        return lang;
    }

    /**
     * Swallows exceptions from sendBroadcast so a failed broadcast never reaches the caller.
     */
    public static void sendBroadcastSafely(Context context, Intent intent) {
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static boolean isSameDay(long t1, long t2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(t1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(t2);
        // Year and day-of-year together identify a calendar day in the default time zone, so 23:59
        // and 00:01 the next day are different days.
        return c2.get(Calendar.YEAR) == c1.get(Calendar.YEAR) &&
                c2.get(Calendar.DAY_OF_YEAR) == c1.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Counts whole calendar days from a to b; the result is negative when b is earlier.
     */
    public static long daysBetween(long a, long b) {
        Calendar c1 = startOfDay(a);
        Calendar c2 = startOfDay(b);
        // Rounding absorbs 23- or 25-hour days at daylight-saving changes: a 47-hour span between
        // two midnights is 1.96 days and rounds to 2.
        return Math.round(
                (c2.getTimeInMillis() - c1.getTimeInMillis()) / (double) TimeUnit.DAYS.toMillis(1));
    }

    private static Calendar startOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        Calendar dayStart = Calendar.getInstance();
        // clear() zeroes hours, minutes, seconds and milliseconds, so the result is local midnight
        // of the day containing time.
        dayStart.clear();
        dayStart.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return dayStart;
    }


    private static ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
        }
    };
}

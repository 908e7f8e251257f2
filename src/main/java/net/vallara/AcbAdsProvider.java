package net.vallara;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.selrotor.booster.AppContext2;
import com.selrotor.booster.SubscriptionManager;

/**
 * The ad framework's provider, in the main process. Other processes write the user's GDPR state
 * through it into the shared preferences the ad networks read (the IAB consent keys). Its static
 * checks tell the adapters whether ads may load at all: not for a user who bought the removal of
 * ads, and not in a process other than the main and work ones.
 */
public class AcbAdsProvider extends ContentProvider {
    public static final String METHOD_WRITE_IAB_GDPR_PREFERENCE = "METHOD_WRITE_IAB_GDPR_PREFERENCE";

    /** The provider's address; its authority is the package name plus ".acbads". */
    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".acbads");
    }

    /** True when ads are off for this user: the removal of ads was bought. */
    public static boolean El() {
        return SubscriptionManager.getInstance().isSubscribed();
    }

    /** True in a process that must not load ads: any but the main and the work process. */
    public static boolean isNonAdsProcess() {
        String process = AppContext2.getProcessName();
        Context context = AppContext2.getContext();
        if (TextUtils.isEmpty(process) || context == null) {
            return false;
        }
        String pkg = context.getPackageName();
        return !TextUtils.equals(process, pkg) && !TextUtils.equals(process, pkg + ":work");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (METHOD_WRITE_IAB_GDPR_PREFERENCE.equals(method) && extras != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            // "1" marks a user under the GDPR; granted consent is kept beside it for the networks.
            prefs.edit()
                    .putString("IABConsent_SubjectToGDPR", extras.getBoolean("isGdprUser") ? "1" : "0")
                    .putBoolean("IABConsent_ConsentGranted", extras.getBoolean("isGdprConsentGranted"))
                    .apply();
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

package net.vallara.land.preference;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.selrotor.booster.Logger3;

public class PreferenceProvider extends ContentProvider {
	private static final String TAG = PreferenceProvider.class.getSimpleName();

	/**
	 * Cached after the first call, so the package name from that first Context fixes the URI for
	 * the rest of the process.
	 */
	private static Uri contentUri;

	public static Uri getContentUri(Context context) {
		if (contentUri == null) {
			contentUri = Uri.parse("content://" + context.getPackageName() + ".framework_preference");
		}
		return contentUri;
	}

	@Override
	public boolean onCreate() {
		return true;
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

	private static final String METHOD_CLEAR = "METHOD_CLEAR";
	private static final String METHOD_REMOVE = "METHOD_REMOVE";
	private static final String METHOD_CONTAINS = "METHOD_CONTAINS";

	private static final String METHOD_GET_INT = "METHOD_GET_INT";
	private static final String METHOD_GET_STRING = "METHOD_GET_STRING";
	private static final String METHOD_GET_LONG = "METHOD_GET_LONG";
	private static final String METHOD_GET_FLOAT = "METHOD_GET_FLOAT";
	private static final String METHOD_GET_BOOLEAN = "METHOD_GET_BOOLEAN";
	private static final String METHOD_PUT_INT = "METHOD_PUT_INT";
	private static final String METHOD_PUT_STRING = "METHOD_PUT_STRING";
	private static final String METHOD_PUT_LONG = "METHOD_PUT_LONG";
	private static final String METHOD_PUT_FLOAT = "METHOD_PUT_FLOAT";
	private static final String METHOD_PUT_BOOLEAN = "METHOD_PUT_BOOLEAN";

	private static final String EXTRA_FILE_NAME = "EXTRA_FILE_NAME";
	private static final String EXTRA_KEY = "EXTRA_KEY";
	public static final String EXTRA_VALUE = "EXTRA_VALUE";
	public static final String EXTRA_DEFAULT_VALUE = "EXTRA_DEFAULT_VALUE";

	/**
	 * Returns null only when the provider has no Context. Otherwise it always returns a Bundle,
	 * which is empty for clear, remove, the put methods and unknown method names.
	 */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (getContext() == null) {
			return null;
		}

		Bundle result = new Bundle();
		final String fileName = extras.getString(EXTRA_FILE_NAME);
		// The file name comes from extras, so each call may target a different preferences file.
		// MODE_PRIVATE keeps the file in this app's own storage.
		SharedPreferences sharedPreferences = getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);

		String key;
		switch (method) {
			case METHOD_CLEAR:
				Logger3.log(TAG, fileName + " - provider clear from SP");
				sharedPreferences.edit().clear().apply();
				break;
			case METHOD_CONTAINS:
				key = extras.getString(EXTRA_KEY);
				// Unlike the getters, this stores the answer under the key itself rather than
				// EXTRA_VALUE, so the caller must read it back by that key.
				result.putBoolean(key, sharedPreferences.contains(key));
				break;
			case METHOD_REMOVE:
				key = extras.getString(EXTRA_KEY);
				// Clear and remove change stored values without calling notifyKeyChanged, so key
				// observers hear only about puts.
				sharedPreferences.edit().remove(key).apply();
				break;
			case METHOD_GET_INT:
				// The fallback comes from EXTRA_DEFAULT_VALUE. If the caller left it out, Bundle's
				// own default is used: 0, null or false.
				result.putInt(EXTRA_VALUE, sharedPreferences.getInt(extras.getString(EXTRA_KEY), extras.getInt(EXTRA_DEFAULT_VALUE)));
				break;
			case METHOD_GET_STRING:
				result.putString(EXTRA_VALUE, sharedPreferences.getString(extras.getString(EXTRA_KEY), extras.getString(EXTRA_DEFAULT_VALUE)));
				break;
			case METHOD_GET_LONG:
				result.putLong(EXTRA_VALUE, sharedPreferences.getLong(extras.getString(EXTRA_KEY), extras.getLong(EXTRA_DEFAULT_VALUE)));
				break;
			case METHOD_GET_FLOAT:
				result.putFloat(EXTRA_VALUE, sharedPreferences.getFloat(extras.getString(EXTRA_KEY), extras.getFloat(EXTRA_DEFAULT_VALUE)));
				break;
			case METHOD_GET_BOOLEAN:
				result.putBoolean(EXTRA_VALUE, sharedPreferences.getBoolean(extras.getString(EXTRA_KEY), extras.getBoolean(EXTRA_DEFAULT_VALUE)));
				break;
			case METHOD_PUT_INT:
				key = extras.getString(EXTRA_KEY);
				// apply updates the in-memory values at once and writes to disk in the background,
				// so a later get in this process already sees the new value.
				sharedPreferences.edit().putInt(key, extras.getInt(EXTRA_VALUE)).apply();
				notifyKeyChanged(fileName, key);
				break;
			case METHOD_PUT_STRING:
				key = extras.getString(EXTRA_KEY);
				sharedPreferences.edit().putString(key, extras.getString(EXTRA_VALUE)).apply();
				notifyKeyChanged(fileName, key);
				break;
			case METHOD_PUT_LONG:
				key = extras.getString(EXTRA_KEY);
				sharedPreferences.edit().putLong(key, extras.getLong(EXTRA_VALUE)).apply();
				notifyKeyChanged(fileName, key);
				break;
			case METHOD_PUT_FLOAT:
				key = extras.getString(EXTRA_KEY);
				sharedPreferences.edit().putFloat(key, extras.getFloat(EXTRA_VALUE)).apply();
				notifyKeyChanged(fileName, key);
				break;
			case METHOD_PUT_BOOLEAN:
				key = extras.getString(EXTRA_KEY);
				sharedPreferences.edit().putBoolean(key, extras.getBoolean(EXTRA_VALUE)).apply();
				notifyKeyChanged(fileName, key);
				break;
			default:
				break;
		}
		return result;
	}

	private void notifyKeyChanged(String fileName, String key) {
		// Builds the same path format as registerKeyObserver; the two must stay identical or
		// notifications will not reach observers.
		Uri uri = Uri.parse(getContentUri(getContext()).toString() + "/" + fileName + "/" + key);
		getContext().getContentResolver().notifyChange(uri, null);
	}

	public static void registerKeyObserver(Context context, ContentObserver contentObserver, String spName, String key) {
		Uri uri = Uri.parse(getContentUri(context) + "/" + spName + "/" + key);
		// notifyForDescendants is false, so only a change to this exact file and key triggers the
		// observer.
		context.getContentResolver().registerContentObserver(uri, false, contentObserver);
	}

	public static void unregisterObserver(Context context, ContentObserver contentObserver) {
		try {
			// Any exception thrown while unregistering is caught and dropped.
			context.getContentResolver().unregisterContentObserver(contentObserver);
		} catch (Exception ignored) {
		}
	}
}

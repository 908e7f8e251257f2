package com.selrotor.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.selrotor.booster.StructureContract.Columns;

import java.util.Locale;

import net.vallara.hyperdata.structure.HyperStructureProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The content providers that carry state between the app's processes: preferences, settings and
 * the structure store, each stored in the provider's process and read back through it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void languageSavedThroughThePreferenceProviderSwitchesTheAppLocale() {
        LanguageUtils.setLanguageAndCountry("de", "AT");
        assertEquals(new Locale("de", "AT"), ((OptimizerApplication) app).getLocale());
        assertEquals("AT", app.getSharedPreferences("optimizer_setting_language", Context.MODE_PRIVATE)
                .getString("PREF_KEY_LANGUAGE_COUNTRY", null));
    }

    @Test
    public void defaultPreferencesGoThroughTheProviderOtherFilesStayLocal() {
        String shared = app.getPackageName() + "_preferences";
        final int[] changes = {0};
        ContentObserver observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        };
        InterProcessPreferences.registerObserver(observer, shared, "k");
        InterProcessPreferences.registerObserver(observer, "providers_test_local", "k");
        InterProcessPreferences.create(app, shared).putInt("k", 7);
        InterProcessPreferences.create(app, "providers_test_local").putInt("k", 8);
        assertEquals(1, changes[0]);
        assertEquals(7, app.getSharedPreferences(shared, Context.MODE_PRIVATE).getInt("k", 0));
        assertEquals(7, InterProcessPreferences.create(app, shared).getInt("k", 0));
        // A missing key answers the default the caller sent with the request.
        assertEquals(42L, InterProcessPreferences.create(app, shared).getLong("none", 42L));
        InterProcessPreferences.create(app, shared).remove("k");
        assertFalse(InterProcessPreferences.create(app, shared).contains("k"));
    }

    @Test
    public void settingsProviderKeepsSwitchHistoryAndLocaleDefaults() {
        assertFalse(AppSettingsPrefs.isSmartLockerOpenedBefore(app));
        AppSettingsPrefs.setSmartLockerSwitch(app, false);
        assertTrue(AppSettingsPrefs.isSmartLockerOpenedBefore(app));
        assertFalse(AppSettingsPrefs.getSmartLockerSwitch(app));
        AppSettingsPrefs.setSmartLockerSwitch(app, true);
        assertTrue(AppSettingsPrefs.getSmartLockerSwitch(app));
        assertTrue(app.getSharedPreferences("optimizer_setting", Context.MODE_PRIVATE)
                .getBoolean("PREF_KEY_SMART_LOCKER_USER_CLOSED_BEFORE", false));

        // Fahrenheit only for the US locale until the user picks a unit.
        Locale.setDefault(Locale.US);
        assertFalse(AppSettingsPrefs.isCelsiusTemperatureUnit(app));
        Locale.setDefault(Locale.UK);
        assertTrue(AppSettingsPrefs.isCelsiusTemperatureUnit(app));
        AppSettingsPrefs.setTemperatureUnitFlag(app, false);
        assertFalse(AppSettingsPrefs.isCelsiusTemperatureUnit(app));
    }

    @Test
    public void structureStoreReplacesOnlyExpiredRecords() {
        ContentResolver resolver = app.getContentResolver();
        Uri uri = HyperStructureProvider.getInfoUri(app);
        String[] name = {"s"};
        long now = System.currentTimeMillis();
        resolver.update(uri, structure("old", now - 7200000, 3600000), Columns.nameColumn + "=?", name);
        assertEquals("old", content(resolver, uri));
        resolver.update(uri, structure("new", now, 3600000), Columns.nameColumn + "=?", name);
        assertEquals("new", content(resolver, uri));
        assertEquals(-1, resolver.update(uri, structure("newer", now, 3600000), Columns.nameColumn + "=?", name));
        assertEquals("new", content(resolver, uri));
    }

    private static ContentValues structure(String content, long start, long expires) {
        ContentValues values = new ContentValues();
        values.put(Columns.nameColumn, "s");
        values.put(Columns.contentColumn, content);
        values.put(Columns.startTimeColumn, start);
        values.put(Columns.expiresColumn, expires);
        return values;
    }

    private static String content(ContentResolver resolver, Uri uri) {
        try (Cursor cursor = resolver.query(uri, new String[]{Columns.contentColumn}, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }
}

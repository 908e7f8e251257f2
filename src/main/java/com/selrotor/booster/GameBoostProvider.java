/*
 * Stores the game boost list and a few game-boost settings in inter-process preferences, reached
 * only through this provider's call method. The static helpers pack their arguments into a Bundle
 * and send a method name to the provider at getContentUri. call dispatches on that name and runs
 * each read or read-modify-write under one lock. The list is kept as a JSON array of objects, each
 * with a package name, add time and click count. loadGameBoostMaps splits it into two maps keyed
 * by package, and saveGameBoostMaps writes it back. The row-based overrides hold no data.
 */
package com.selrotor.booster;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameBoostProvider extends ContentProvider {
    /**
     * Flag to tell if it is the first time to init game_boost
     **/
    private static final String PREF_KEY_IS_FIRST_INIT = "PREF_KEY_IS_FIRST_INIT";
    // TopGamesDb
    private static final String PREF_KEY_TOP_GAMES_DB_E_TAG_KEY =
            "PREF_KEY_TOP_GAMES_DB_E_TAG_KEY";
    // Methods
    private static final String METHOD_SET_TOP_GAMES_DB_E_TAG_KEY =
            "METHOD_SET_TOP_GAMES_DB_E_TAG_KEY";
    /**
     * These method names are the protocol between the static helpers and call; a name with no
     * matching case gets back an empty Bundle.
     */
    private static final String METHOD_GET_TOP_GAMES_DB_E_TAG_KEY =
            "METHOD_GET_TOP_GAMES_DB_E_TAG_KEY";
    private static final String METHOD_SET_IS_FIRST_INIT =
            "METHOD_SET_IS_FIRST_INIT";
    private static final String METHOD_IS_FIRST_INIT = "METHOD_IS_FIRST_INIT";
    private static final String METHOD_ADD_NEW_GAME_BOOST_APP =
            "METHOD_ADD_NEW_GAME_BOOST_APP";
    private static final String METHOD_REMOVE_GAME_BOOST =
            "METHOD_REMOVE_GAME_BOOST";
    private static final String METHOD_ADD_ONCE_GAME_CLICK_NUM =
            "METHOD_ADD_ONCE_GAME_CLICK_NUM";
    private static final String METHOD_ADD_NEW_GAME_BOOST_APP_LIST =
            "METHOD_ADD_NEW_GAME_BOOST_APP_LIST";
    private static final String METHOD_REMOVE_GAME_BOOST_LIST =
            "METHOD_REMOVE_GAME_BOOST_LIST";
    private static final String METHOD_GET_ALL_GAME_BOOST_INFO =
            "METHOD_GET_ALL_GAME_BOOST_INFO";
    private static final String METHOD_SET_IGNORE_GAME_TOAST_HINT_PACKAGE_NAME =
            "METHOD_SET_IGNORE_GAME_TOAST_HINT_PACKAGE_NAME";
    // Keys
    private static final String EXTRA_TOP_GAMES_DB_E_TAG_KEY =
            "EXTRA_TOP_GAMES_DB_E_TAG_KEY";
    private static final String EXTRA_GAME_BOOST_PACKAGE_NAME =
            "EXTRA_GAME_BOOST_PACKAGE_NAME";
    private static final String EXTRA_GAME_BOOST_PACKAGE_NAME_LIST =

            "EXTRA_GAME_BOOST_PACKAGE_NAME_LIST";
    private static final String EXTRA_IS_FIRST_INIT_VALUE =

            "EXTRA_IS_FIRST_INIT_VALUE";
    private static final String BUNDLE_KEY_GAME_BOOST_CLICK_NUM_MAP =
            "BUNDLE_KEY_GAME_BOOST_CLICK_NUM_MAP";
    private static final String BUNDLE_KEY_GAME_BOOST_TIME_STAMP_MAP =
            "BUNDLE_KEY_GAME_BOOST_TIME_STAMP_MAP";
    private static final String EXTRA_IGNORE_GAME_TOAST_HINT_PACKAGE_NAME =
            "EXTRA_IGNORE_GAME_TOAST_HINT_PACKAGE_NAME";
    // Json
    private static final String JSON_KEY_GAME_BOOST_PACKAGE_NAME =
            "JSON_KEY_GAME_BOOST_PACKAGE_NAME";
    private static final String JSON_KEY_GAME_BOOST_ADD_TIME_STAMP =
            "JSON_KEY_GAME_BOOST_ADD_TIME_STAMP";
    private static final String JSON_KEY_GAME_BOOST_CLICK_AMOUNT =
            "JSON_KEY_GAME_BOOST_CLICK_AMOUNT";
    /**
     * The whole list is stored as one JSON array string under this preference key.
     */
    private static final String PREF_KEY_GAME_BOOST_LIST =
            "PREF_KEY_GAME_BOOST_LIST";
    /**
     * Guards every case in call; as a Java monitor it serializes threads only within this provider
     * object in its own process.
     */
    private final Object lock = new Object();

    /**
     * The authority is the app's package name plus ".game_boost", built from the application
     * context.
     */
    public static Uri getContentUri() {
        return Uri.parse("content://" +
                AppContext2.getContext().getPackageName() + ".game_boost/");
    }

    public static void setTopGamesDbETag(String eTag) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TOP_GAMES_DB_E_TAG_KEY, eTag);
        ProviderCaller2
                .callProvider(getContentUri(),
                        METHOD_SET_TOP_GAMES_DB_E_TAG_KEY, null, bundle);
    }

    public static String getTopGamesDbETag() {
        Bundle result = ProviderCaller2
                .callProvider(getContentUri(),
                        METHOD_GET_TOP_GAMES_DB_E_TAG_KEY, null, null);
        // Returns "" when the provider call returns nothing; otherwise returns the stored value,
        // which call itself defaults to "".
        return result == null ? "" : result.getString(EXTRA_TOP_GAMES_DB_E_TAG_KEY);
    }

    public static void setFirstInit(boolean value) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_IS_FIRST_INIT_VALUE, value);
        ProviderCaller2
                .callProvider(getContentUri(), METHOD_SET_IS_FIRST_INIT, null, bundle);
    }

    public static boolean isFirstInit() {
        Bundle result = ProviderCaller2
                .callProvider(getContentUri(), METHOD_IS_FIRST_INIT, null, null);
        // Reports first init when the call returns nothing, and the stored value reads as true
        // until setFirstInit writes one.
        return result == null || result.getBoolean(EXTRA_IS_FIRST_INIT_VALUE);
    }

    /**
     * A package already on the list keeps its original add time and click count.
     */
    public static void addGameBoostApp(String packageName) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_GAME_BOOST_PACKAGE_NAME, packageName);
        ProviderCaller2
                .callProvider(getContentUri(), METHOD_ADD_NEW_GAME_BOOST_APP,
                        null, bundle);
    }

    /**
     * A null or empty list leaves storage unchanged; new packages start at 0 clicks with the
     * current time.
     */
    public static void addGameBoostApps(ArrayList<String> packageList) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(EXTRA_GAME_BOOST_PACKAGE_NAME_LIST, packageList);
        ProviderCaller2
                .callProvider(getContentUri(), METHOD_ADD_NEW_GAME_BOOST_APP_LIST,
                        null, bundle);
    }

    /**
     * Removing a package that is not on the list still rewrites the stored list, unchanged.
     */
    public static void removeGameBoostApp(String packageName) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_GAME_BOOST_PACKAGE_NAME, packageName);
        ProviderCaller2
                .callProvider(getContentUri(), METHOD_REMOVE_GAME_BOOST,
                        null, bundle);
    }

    public static void removeGameBoostApps(ArrayList<String> packageList) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(EXTRA_GAME_BOOST_PACKAGE_NAME_LIST, packageList);
        ProviderCaller2
                .callProvider(getContentUri(), METHOD_REMOVE_GAME_BOOST_LIST,
                        null, bundle);
    }

    /**
     * Expects a package already on the list; the provider reads its stored count and writes it
     * back one higher.
     */
    public static void addGameClickCount(String packageName) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_GAME_BOOST_PACKAGE_NAME, packageName);
        ProviderCaller2
                .callProvider(getContentUri(), METHOD_ADD_ONCE_GAME_CLICK_NUM,
                        null, bundle);
    }

    /**
     * Returns the click-count map at index 0 and the add-time map at index 1, both keyed by
     * package name. When the provider call returns nothing, both are new empty maps, so the array
     * always has two entries.
     */
    public static Map[] getAllGameBoostInfo() {
        Bundle result = ProviderCaller2.callProvider(getContentUri(),
                METHOD_GET_ALL_GAME_BOOST_INFO, null, null);
        return result == null ? new Map[]{new HashMap(),
                new HashMap()} : new Map[]{(HashMap) result.getSerializable
                (BUNDLE_KEY_GAME_BOOST_CLICK_NUM_MAP),
                (HashMap) result.getSerializable
                        (BUNDLE_KEY_GAME_BOOST_TIME_STAMP_MAP)};
    }

    /**
     * One record per game on the list that is still installed: its launches from the Game Booster
     * screens and the time it was added, which is the start of the span those launches were
     * counted over.
     */
    @SuppressWarnings("unchecked")
    public static List<AppUsageRecord> getUsageRecords() {
        Map[] info = getAllGameBoostInfo();
        Map<String, Integer> clicks = info[0];
        Map<String, Long> added = info[1];
        List<AppUsageRecord> records = new ArrayList<>();
        for (Map.Entry<String, Long> game : added.entrySet()) {
            // Packages for which getApplicationInfo returns null are left out.
            if (AppNameProvider.getInstance().getApplicationInfo(game.getKey()) == null) {
                continue;
            }
            // A package with no click entry counts as 0 launches.
            Integer launches = clicks.get(game.getKey());
            records.add(new AppUsageRecord(game.getKey(), launches == null ? 0 : launches, game.getValue(),
                    AppNameProvider.getInstance().getAppName(game.getKey())));
        }
        return records;
    }

    /**
     * Sets the controller's skip-once package in whichever process hosts this provider.
     */
    public static void setIgnoreToastHintPackage(String packageName) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_IGNORE_GAME_TOAST_HINT_PACKAGE_NAME, packageName);
        ProviderCaller2
                .callProvider(getContentUri(), METHOD_SET_IGNORE_GAME_TOAST_HINT_PACKAGE_NAME,
                        null, bundle);
    }

    /**
     * There is nothing to set up, because storage is opened on each call.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Rows are not used: query, getType and insert return null, and delete and update report 0
     * rows.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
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
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // A fresh Bundle is returned on every path: it is empty for setters and unknown names, and
        // filled only by the getters.
        Bundle result = new Bundle();
        switch (method) {
            case METHOD_SET_TOP_GAMES_DB_E_TAG_KEY:
                synchronized (lock) {
                    final InterProcessPreferences preferences =
                            InterProcessPreferences.create(getContext(), "optimizer_game_boost");
                    // Setter cases read extras directly, so callers must pass a Bundle; the static
                    // helpers always do.
                    preferences.putString(PREF_KEY_TOP_GAMES_DB_E_TAG_KEY,
                            extras.getString(EXTRA_TOP_GAMES_DB_E_TAG_KEY));
                }
                break;
            case METHOD_GET_TOP_GAMES_DB_E_TAG_KEY:
                synchronized (lock) {
                    final InterProcessPreferences preferences =
                            InterProcessPreferences.create(getContext(), "optimizer_game_boost");
                    result.putString(EXTRA_TOP_GAMES_DB_E_TAG_KEY,
                            preferences.getString(PREF_KEY_TOP_GAMES_DB_E_TAG_KEY,
                                    ""));
                }
                break;
            case METHOD_SET_IS_FIRST_INIT:
                synchronized (lock) {
                    final InterProcessPreferences preferences =
                            InterProcessPreferences.create(getContext(), "optimizer_game_boost");
                    preferences.putBoolean(PREF_KEY_IS_FIRST_INIT,
                            extras.getBoolean(EXTRA_IS_FIRST_INIT_VALUE));
                }
                break;
            case METHOD_IS_FIRST_INIT:
                synchronized (lock) {
                    final InterProcessPreferences preferences =
                            InterProcessPreferences.create(getContext(), "optimizer_game_boost");
                    // Defaults to true until setFirstInit has stored a value.
                    result.putBoolean(EXTRA_IS_FIRST_INIT_VALUE,
                            preferences.getBoolean(PREF_KEY_IS_FIRST_INIT, true));
                }
                break;
            case METHOD_ADD_NEW_GAME_BOOST_APP:
                synchronized (lock) {
                    // Each mutating case loads both maps, changes them and saves them inside the
                    // lock, so concurrent calls to this provider cannot interleave and lose an
                    // update.
                    Map[] gameBoostMap = loadGameBoostMaps();
                    Map<String, Integer> gameBoostClickNumMap = gameBoostMap[0];
                    Map<String, Long> gameBoostTimeStampMap = gameBoostMap[1];
                    if (!(gameBoostTimeStampMap == null || gameBoostClickNumMap == null)) {
                        String packageName =
                                extras.getString(EXTRA_GAME_BOOST_PACKAGE_NAME);
                        // Membership is decided by the add-time map, the one saveGameBoostMaps
                        // iterates. Adding "a" twice stores 0 clicks and the current time on the
                        // first call; the second call changes nothing and skips the save.
                        if (!gameBoostTimeStampMap.containsKey(packageName)) {
                            gameBoostClickNumMap.put(packageName, 0);
                            gameBoostTimeStampMap
                                    .put(packageName,
                                            System.currentTimeMillis());
                            saveGameBoostMaps(gameBoostClickNumMap, gameBoostTimeStampMap);
                        }
                    }
                }
                break;
            case METHOD_ADD_NEW_GAME_BOOST_APP_LIST:
                synchronized (lock) {
                    Map[] gameBoostMap = loadGameBoostMaps();
                    Map<String, Integer> gameBoostClickNumMap = gameBoostMap[0];
                    Map<String, Long> gameBoostTimeStampMap = gameBoostMap[1];
                    if (!(gameBoostTimeStampMap == null || gameBoostClickNumMap == null)) {
                        ArrayList<String> packageList =
                                extras.getStringArrayList(EXTRA_GAME_BOOST_PACKAGE_NAME_LIST);
                        // A null or empty list skips the save. Packages already present are left
                        // alone, and each new one gets its own currentTimeMillis read.
                        if (packageList != null && !packageList.isEmpty()) {
                            for (String packageName : packageList) {
                                if (!gameBoostTimeStampMap.containsKey(packageName)) {
                                    gameBoostClickNumMap.put(packageName, 0);
                                    gameBoostTimeStampMap
                                            .put(packageName, System.currentTimeMillis());
                                }
                            }
                            saveGameBoostMaps(gameBoostClickNumMap, gameBoostTimeStampMap);
                        }
                    }
                }
                break;
            case METHOD_REMOVE_GAME_BOOST:
                synchronized (lock) {
                    Map[] gameBoostMap = loadGameBoostMaps();
                    Map<String, Integer> gameBoostClickNumMap = gameBoostMap[0];
                    Map<String, Long> gameBoostTimeStampMap = gameBoostMap[1];
                    if (!(gameBoostTimeStampMap == null || gameBoostClickNumMap == null)) {
                        String packageName =
                                extras.getString(EXTRA_GAME_BOOST_PACKAGE_NAME);
                        // Removing absent keys has no effect, but the list is saved anyway.
                        gameBoostTimeStampMap.remove(packageName);
                        gameBoostClickNumMap.remove(packageName);
                        saveGameBoostMaps(gameBoostClickNumMap, gameBoostTimeStampMap);
                    }
                }
                break;
            case METHOD_REMOVE_GAME_BOOST_LIST:
                synchronized (lock) {
                    Map[] gameBoostMap = loadGameBoostMaps();
                    Map<String, Integer> gameBoostClickNumMap = gameBoostMap[0];
                    Map<String, Long> gameBoostTimeStampMap = gameBoostMap[1];
                    if (!(gameBoostTimeStampMap == null || gameBoostClickNumMap == null)) {
                        ArrayList<String> packageList =
                                extras.getStringArrayList(EXTRA_GAME_BOOST_PACKAGE_NAME_LIST);
                        if (packageList != null && !packageList.isEmpty()) {
                            for (String packageName : packageList) {
                                gameBoostTimeStampMap.remove(packageName);
                                gameBoostClickNumMap.remove(packageName);
                            }
                            saveGameBoostMaps(gameBoostClickNumMap, gameBoostTimeStampMap);
                        }
                    }
                }
                break;
            case METHOD_ADD_ONCE_GAME_CLICK_NUM:
                synchronized (lock) {
                    Map[] gameBoostMap = loadGameBoostMaps();
                    Map<String, Integer> gameBoostClickNumMap = gameBoostMap[0];
                    Map<String, Long> gameBoostTimeStampMap = gameBoostMap[1];
                    if (!(gameBoostClickNumMap == null || gameBoostTimeStampMap == null)) {
                        // The current count is read and count + 1 is written, so 4 becomes 5; the
                        // add time is untouched.
                        gameBoostClickNumMap.put(extras.getString
                                (EXTRA_GAME_BOOST_PACKAGE_NAME),
                                gameBoostClickNumMap.get(extras.getString
                                        (EXTRA_GAME_BOOST_PACKAGE_NAME)) + 1);
                        saveGameBoostMaps(gameBoostClickNumMap,
                                gameBoostTimeStampMap);
                    }
                }
                break;
            case METHOD_GET_ALL_GAME_BOOST_INFO:
                synchronized (lock) {
                    Map[] gameBoostMap = loadGameBoostMaps();
                    // Both maps are HashMaps built by loadGameBoostMaps, which is what lets them
                    // travel as Serializable and lets getAllGameBoostInfo cast them back.
                    result.putSerializable(BUNDLE_KEY_GAME_BOOST_CLICK_NUM_MAP,
                            (Serializable) gameBoostMap[0]);
                    result.putSerializable(BUNDLE_KEY_GAME_BOOST_TIME_STAMP_MAP,
                            (Serializable) gameBoostMap[1]);
                }
                break;
            case METHOD_SET_IGNORE_GAME_TOAST_HINT_PACKAGE_NAME:
                synchronized (lock) {
                    // Passes the package to the controller singleton in this provider's process,
                    // where the next top-app change to that package is skipped once.
                    GameBoostController.getInstance()
                            .setLastPackageName(extras.getString(EXTRA_IGNORE_GAME_TOAST_HINT_PACKAGE_NAME));
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * An empty stored string gives two empty maps. A string that does not parse as a JSON array
     * throws from the constructor before any entry is added, so it also gives empty maps.
     */
    @SuppressWarnings("unchecked")
    private Map[] loadGameBoostMaps() {
        Map<String, Long> gameBoostTimeStampMap = new HashMap<>();
        Map<String, Integer> gameBoostClickNumMap = new HashMap<>();

        final InterProcessPreferences preferences =
                InterProcessPreferences.create(AppContext2.getContext(), "optimizer_game_boost");
        String jsonString = preferences.getString(PREF_KEY_GAME_BOOST_LIST, "");
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONArray gameBoostApps = new JSONArray(jsonString);
                for (int i = 0; i < gameBoostApps.length(); i++) {
                    // Elements that are not objects are skipped. A missing field reads as "" for
                    // the package, 0 for the click count and 0 for the add time.
                    JSONObject appInfoJsonObject = gameBoostApps.optJSONObject(i);
                    if (appInfoJsonObject != null) {
                        gameBoostClickNumMap.put(
                                appInfoJsonObject.optString(JSON_KEY_GAME_BOOST_PACKAGE_NAME),
                                appInfoJsonObject.optInt(JSON_KEY_GAME_BOOST_CLICK_AMOUNT));
                        gameBoostTimeStampMap.put(
                                appInfoJsonObject.optString(JSON_KEY_GAME_BOOST_PACKAGE_NAME),
                                appInfoJsonObject.optLong(JSON_KEY_GAME_BOOST_ADD_TIME_STAMP));
                    }
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        // Every caller indexes this array as [click counts, add times].
        return new Map[]{gameBoostClickNumMap, gameBoostTimeStampMap};
    }

    /**
     * Rebuilds the whole array from the add-time map's keys and overwrites the stored string, so a
     * package present only in the click map is dropped.
     */
    @SuppressWarnings("unchecked")
    private void saveGameBoostMaps(Map<String, Integer> gameBoostClickNumMap,
                                   Map<String, Long> gameBoostTimeStampMap) {
        JSONArray gameBoostPackageNamesJsonArray = new JSONArray();
        for (String packageName : gameBoostTimeStampMap.keySet()) {
            JSONObject appInfoJsonObject = new JSONObject();
            try {
                appInfoJsonObject.put(JSON_KEY_GAME_BOOST_PACKAGE_NAME, packageName);
                appInfoJsonObject.put(JSON_KEY_GAME_BOOST_ADD_TIME_STAMP,
                        gameBoostTimeStampMap.get(packageName));
                appInfoJsonObject.put(JSON_KEY_GAME_BOOST_CLICK_AMOUNT,
                        gameBoostClickNumMap.get(packageName));
                gameBoostPackageNamesJsonArray.put(appInfoJsonObject);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        final InterProcessPreferences preferences =
                InterProcessPreferences.create(AppContext2.getContext(), "optimizer_game_boost");
        preferences.putString(PREF_KEY_GAME_BOOST_LIST, gameBoostPackageNamesJsonArray.toString());
    }
}

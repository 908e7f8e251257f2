package com.selrotor.booster;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification organizer's data: the notifications it took off the status bar (junk
 * notifications of every app not marked otherwise, private messages of the apps the user marked
 * private), the two app lists, the organizer's switches and the guide flags. Rows live in
 * NotificationBarProvider, switches in cross-process preferences, so the organizer service in
 * :work and the screens in the main process see the same state.
 */
public class JunkDataRepository {

    /** Package name of the placeholder row that introduces the junk tab. */
    static final String GUIDE_JUNK = "GUIDE_ITEM_PACKAGE_NAME_JUNK_NOTIFICATION";
    /** Package name of the placeholder row that introduces the private tab. */
    static final String GUIDE_PRIVATE = "GUIDE_ITEM_PACKAGE_NAME_PRIVATE_MSG";

    private static final String PREFS = "optimizer_notification_organizer";
    private static final String KEY_BLOCK_ENABLED = "PREF_KEY_BLOCK_ENABLED";
    private static final String KEY_IGNORE_ENABLED = "PREF_KEY_IGNORE_ENABLED";
    private static final String KEY_EVER_ACTIVATED = "PREF_KEY_EVER_ACTIVATED";
    private static final String KEY_PAUSED = "PREF_KEY_ORGANIZER_PAUSED";
    private static final String KEY_LAST_CLEAN_TIME = "PREF_KEY_LAST_CLEAN_TIME";
    private static final String KEY_PENDING_UPGRADE = "PREF_KEY_PENDING_UPGRADE";
    private static final String KEY_NOTIFICATION_PENDING = "PREF_KEY_NOTIFICATION_PENDING";
    private static final String KEY_ORGANIZER_PENDING = "PREF_KEY_ORGANIZER_PENDING";

    private static final String GUIDE_HANDLED = "guide_handled";
    private static final String GUIDE_CLICKED = "guide_clicked";

    private static final String ORDER_NEWEST_FIRST = "post_time DESC, id DESC";

    private static Context context() {
        return AppContext2.getContext();
    }

    private static InterProcessPreferences prefs() {
        return InterProcessPreferences.create(context(), PREFS);
    }

    // ---- Uris ----

    public static Uri getProviderUri(Context context) {
        return NotificationBarProvider.getBaseUri(context);
    }

    public static Uri getContentUri(Context context) {
        return NotificationBarProvider.getTableUri(context, NotificationBarProvider.TABLE_JUNK);
    }

    public static Uri getRecordsUri(Context context) {
        return getContentUri(context);
    }

    public static Uri getCacheUri(Context context) {
        return getContentUri(context);
    }

    public static Uri getPrivateMessageUri(Context context) {
        return NotificationBarProvider.getTableUri(context, NotificationBarProvider.TABLE_PRIVATE);
    }

    public static Uri getRemindRecordsUri(Context context) {
        return getPrivateMessageUri(context);
    }

    public static Uri getResidualUri(Context context) {
        return getPrivateMessageUri(context);
    }

    /** Announced by NotificationBarProvider.notifyUpdate() and by its status updates. */
    public static Uri getNotificationUri(Context context) {
        return NotificationBarProvider.getTableUri(context, NotificationBarProvider.PATH_UPDATE);
    }

    public static Uri getLogUri(Context context) {
        return getNotificationUri(context);
    }

    public static Uri getGuideUri(Context context) {
        return NotificationBarProvider.getTableUri(context, NotificationBarProvider.TABLE_GUIDE);
    }

    public static Uri getPrivateUri(Context context) {
        return NotificationBarProvider.getTableUri(context, NotificationBarProvider.TABLE_PRIVATE_APPS);
    }

    public static Uri getBlockedAppsUri(Context context) {
        return getPrivateUri(context);
    }

    public static Uri getJunkUri(Context context) {
        return NotificationBarProvider.getTableUri(context, NotificationBarProvider.TABLE_NON_JUNK_APPS);
    }

    public static Uri getIgnoredAppsUri(Context context) {
        return getJunkUri(context);
    }

    // ---- App lists ----

    /** The apps whose notifications are kept as private messages. */
    public static List<String> getPrivatePackages() {
        return readColumn(getPrivateUri(context()), "package_name", null, null, null);
    }

    public static List<String> getBlockedPackages() {
        return getPrivatePackages();
    }

    /** The apps whose notifications stay in the status bar. Every other app counts as junk. */
    public static List<String> getNonJunkPackages() {
        return readColumn(getJunkUri(context()), "package_name", null, null, null);
    }

    public static List<String> getIgnoredPackages() {
        return getNonJunkPackages();
    }

    public static void addJunk(String packageName) {
        delete(getJunkUri(context()), "package_name=?", new String[]{packageName});
    }

    public static void removeJunk(String packageName) {
        insertPackage(getJunkUri(context()), packageName);
    }

    public static void addPrivate(String packageName) {
        insertPackage(getPrivateUri(context()), packageName);
    }

    public static void removePrivate(String packageName) {
        delete(getPrivateUri(context()), "package_name=?", new String[]{packageName});
    }

    // ---- Stored notifications, newest first ----

    public static List<NotificationInfo> loadJunkNotifications(boolean includeGuide) {
        return readNotifications(getContentUri(context()), includeGuide, null);
    }

    public static List<NotificationInfo> getJunkNotifications(boolean includeGuide) {
        return loadJunkNotifications(includeGuide);
    }

    public static List<NotificationInfo> getRecords(boolean includeGuide) {
        return loadJunkNotifications(includeGuide);
    }

    public static List<NotificationInfo> loadNotifications(boolean includeGuide) {
        return readNotifications(getPrivateMessageUri(context()), includeGuide, null);
    }

    public static List<NotificationInfo> getPrivateMessages() {
        return loadNotifications(false);
    }

    /** The newest private message, or null when there is none. */
    public static NotificationInfo loadLatestNotification() {
        List<NotificationInfo> infos = readNotifications(getPrivateMessageUri(context()), true, "1");
        return infos.isEmpty() ? null : infos.get(0);
    }

    public static int getJunkNotificationCount(boolean includeGuide) {
        return count(getContentUri(context()), includeGuide ? null : "package_name<>?", includeGuide ? null : new String[]{GUIDE_JUNK});
    }

    public static int getPrivateMessageCount(boolean includeGuide) {
        return count(getPrivateMessageUri(context()), includeGuide ? null : "package_name<>?", includeGuide ? null : new String[]{GUIDE_PRIVATE});
    }

    /** The apps that posted the stored junk notifications, each once, newest first. */
    public static List<String> getJunkPackageNames(boolean includeGuide) {
        return storedPackages(getContentUri(context()), includeGuide ? null : GUIDE_JUNK);
    }

    /** Junk notifications not yet seen on the junk tab; the tab's badge. */
    public static int getJunkCount() {
        return count(getContentUri(context()), "notification_read_status=0", null);
    }

    /** Private messages not yet seen on the private tab; the tab's badge. */
    public static int getPrivateCount() {
        return count(getPrivateMessageUri(context()), "notification_read_status=0", null);
    }

    /** Marks every junk notification with the given read status (1 seen). */
    public static void setJunkSeen(int status) {
        setStatus(getContentUri(context()), "notification_read_status", status);
    }

    public static void setPrivateSeen(int status) {
        setStatus(getPrivateMessageUri(context()), "notification_read_status", status);
    }

    /**
     * The Advanced tab's organizer badge counts what arrived since that tab was last seen (remind
     * status 0): junk notifications here, private messages in getTrashCount.
     */
    public static int getCacheCount() {
        return count(getContentUri(context()), "notification_remind_status=0 AND package_name<>?", new String[]{GUIDE_JUNK});
    }

    public static int getTrashCount() {
        return count(getPrivateMessageUri(context()), "notification_remind_status=0 AND package_name<>?", new String[]{GUIDE_PRIVATE});
    }

    /**
     * The Advanced tab's red dot counts what is still unread in the organizer: private messages
     * here, junk notifications in getResidualCount.
     */
    public static int getLogCount() {
        return count(getPrivateMessageUri(context()), "notification_read_status=0 AND package_name<>?", new String[]{GUIDE_PRIVATE});
    }

    public static int getResidualCount() {
        return count(getContentUri(context()), "notification_read_status=0 AND package_name<>?", new String[]{GUIDE_JUNK});
    }

    public static void updateCacheState(int status) {
        setStatus(getContentUri(context()), "notification_remind_status", status);
    }

    public static void updateTrashState(int status) {
        setStatus(getPrivateMessageUri(context()), "notification_remind_status", status);
    }

    /** Badges are only worth counting while the organizer collects notifications. */
    public static boolean needsRefresh() {
        return NotificationUtils.isOrganizerOn();
    }

    public static void onJunkCleaned() {
        prefs().putLongInterProcess(KEY_LAST_CLEAN_TIME, System.currentTimeMillis());
    }

    /** 0 until the user first cleaned junk notifications. */
    public static long getLastCleanTime() {
        return prefs().getLongInterProcess(KEY_LAST_CLEAN_TIME, 0);
    }

    // ---- Switches ----

    /**
     * The organizer works as soon as it has notification access; the user may switch it off in
     * the settings card. Junk collecting (the ignore list) and private messages (the block list)
     * were separate modes before and are switched together now.
     */
    public static boolean isOrganizerEnabled() {
        return isBlockEnabled() || isIgnoreEnabled();
    }

    public static void setOrganizerEnabled(boolean enabled) {
        prefs().putBooleanInterProcess(KEY_BLOCK_ENABLED, enabled);
        prefs().putBooleanInterProcess(KEY_IGNORE_ENABLED, enabled);
        if (enabled) {
            prefs().putBooleanInterProcess(KEY_EVER_ACTIVATED, true);
        }
    }

    public static boolean hasEverActivated() {
        return prefs().getBooleanInterProcess(KEY_EVER_ACTIVATED, false);
    }

    /** Private messages of the apps on the block list are collected. */
    public static boolean isBlockEnabled() {
        return prefs().getBooleanInterProcess(KEY_BLOCK_ENABLED, true);
    }

    /** Junk notifications of the apps off the ignore list are collected. */
    public static boolean isIgnoreEnabled() {
        return prefs().getBooleanInterProcess(KEY_IGNORE_ENABLED, true);
    }

    /** Only one of the two old modes was on: the organizer's data predates the merged mode. */
    public static boolean isUpgradeNeeded() {
        return isBlockEnabled() != isIgnoreEnabled();
    }

    public static void setPendingUpgrade(boolean pending) {
        prefs().putBooleanInterProcess(KEY_PENDING_UPGRADE, pending);
    }

    /** An old ignore-list setup also collects private messages from now on. */
    public static void migrateToIgnoreList() {
        prefs().putBooleanInterProcess(KEY_BLOCK_ENABLED, true);
        setPendingUpgrade(false);
    }

    /** An old block-list setup also collects junk notifications from now on. */
    public static void migrateToBlockList() {
        prefs().putBooleanInterProcess(KEY_IGNORE_ENABLED, true);
        setPendingUpgrade(false);
    }

    /** The banner stays away while the organizer screen itself is in front. */
    public static boolean isRemindEnabled() {
        return !prefs().getBooleanInterProcess(KEY_PAUSED, false);
    }

    public static void setPaused(boolean paused) {
        prefs().putBooleanInterProcess(KEY_PAUSED, paused);
    }

    public static void setNotificationPending(boolean pending) {
        prefs().putBooleanInterProcess(KEY_NOTIFICATION_PENDING, pending);
    }

    /** The user asked for the organizer and may still be granting notification access. */
    public static boolean isOrganizerPending() {
        return prefs().getBooleanInterProcess(KEY_ORGANIZER_PENDING, false);
    }

    public static void setOrganizerPending(boolean pending) {
        prefs().putBooleanInterProcess(KEY_ORGANIZER_PENDING, pending);
    }

    /** The tab with unseen junk notifications opens first. */
    public static boolean isJunkFirst() {
        return getJunkCount() > 0;
    }

    /** The tab with unseen private messages opens first. */
    public static boolean isPrivateFirst() {
        return getPrivateCount() > 0;
    }

    // ---- Guide ----

    /** The setting guide prompt of the organizer screen has been shown once. */
    public static boolean isSettingGuideShown() {
        return InterProcessPreferences.create(context(), "optimizer_notification_center_activity")
                .getBoolean("PREF_KEY_HAS_SETTING_GUIDE_PROMPT_SHOWED", false);
    }

    public static boolean shouldShowSettingGuide() {
        return getGuideKeys().contains(GUIDE_HANDLED);
    }

    public static void setGuideHandled(boolean handled) {
        setGuideKey(GUIDE_HANDLED, handled);
    }

    public static void setGuideClicked(boolean clicked) {
        setGuideKey(GUIDE_CLICKED, clicked);
    }

    /** The guide's button was pressed, so coming back with access goes on to the organizer. */
    public static boolean shouldRedirectToOrganizer() {
        return getGuideKeys().contains(GUIDE_CLICKED);
    }

    public static void resetGuideFlags() {
        setGuideKey(GUIDE_CLICKED, false);
    }

    public static List<String> getGuideKeys() {
        return readColumn(getGuideUri(context()), "guide_key", null, null, null);
    }

    public static void removeGuideKey(String key) {
        delete(getGuideUri(context()), "guide_key=?", new String[]{key});
    }

    private static void setGuideKey(String key, boolean present) {
        if (present) {
            ContentValues values = new ContentValues();
            values.put("guide_key", key);
            insert(getGuideUri(context()), values);
        } else {
            removeGuideKey(key);
        }
    }

    // ---- Provider access ----

    /** The stored rows' packages, each once and newest first; a null exclusion keeps all. */
    static List<String> storedPackages(Uri uri, String excludedPackage) {
        List<String> names = excludedPackage == null
                ? readColumn(uri, "package_name", null, null, ORDER_NEWEST_FIRST)
                : readColumn(uri, "package_name", "package_name<>?", new String[]{excludedPackage}, ORDER_NEWEST_FIRST);
        List<String> unique = new ArrayList<>();
        for (String name : names) {
            if (!unique.contains(name)) {
                unique.add(name);
            }
        }
        return unique;
    }

    static int count(Uri uri, String selection, String[] args) {
        Cursor cursor = query(uri, new String[]{"count(*)"}, selection, args, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static List<NotificationInfo> readNotifications(Uri uri, boolean includeGuide, String limit) {
        List<NotificationInfo> infos = new ArrayList<>();
        String order = limit == null ? ORDER_NEWEST_FIRST : ORDER_NEWEST_FIRST + " LIMIT " + limit;
        Cursor cursor = includeGuide
                ? query(uri, null, null, null, order)
                : query(uri, null, "package_name NOT IN (?, ?)", new String[]{GUIDE_JUNK, GUIDE_PRIVATE}, order);
        if (cursor == null) {
            return infos;
        }
        try {
            while (cursor.moveToNext()) {
                NotificationInfo info = new NotificationInfo(
                        cursor.getString(cursor.getColumnIndex("package_name")),
                        cursor.getLong(cursor.getColumnIndex("post_time")), null);
                info.notificationId = cursor.getLong(cursor.getColumnIndex("id"));
                info.ticker = cursor.getString(cursor.getColumnIndex("title"));
                info.text = cursor.getString(cursor.getColumnIndex("text"));
                infos.add(info);
            }
        } finally {
            cursor.close();
        }
        return infos;
    }

    private static List<String> readColumn(Uri uri, String column, String selection, String[] args, String order) {
        List<String> values = new ArrayList<>();
        Cursor cursor = query(uri, new String[]{column}, selection, args, order);
        if (cursor == null) {
            return values;
        }
        try {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return values;
    }

    private static void setStatus(Uri uri, String column, int status) {
        ContentValues values = new ContentValues();
        values.put(column, status);
        try {
            context().getContentResolver().update(uri, values, column + "<>?", new String[]{String.valueOf(status)});
        } catch (IllegalArgumentException | SecurityException e) {
            Logger3.error("JunkDataRepository", "update failed: " + e);
        }
    }

    private static void insertPackage(Uri uri, String packageName) {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        insert(uri, values);
    }

    private static void insert(Uri uri, ContentValues values) {
        try {
            context().getContentResolver().insert(uri, values);
        } catch (IllegalArgumentException | SecurityException e) {
            Logger3.error("JunkDataRepository", "insert failed: " + e);
        }
    }

    private static void delete(Uri uri, String selection, String[] args) {
        try {
            context().getContentResolver().delete(uri, selection, args);
        } catch (IllegalArgumentException | SecurityException e) {
            Logger3.error("JunkDataRepository", "delete failed: " + e);
        }
    }

    /** A provider that cannot be reached reads as empty. */
    private static Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        ContentResolver resolver = context().getContentResolver();
        try {
            return resolver.query(uri, projection, selection, args, order);
        } catch (IllegalArgumentException | SecurityException e) {
            Logger3.error("JunkDataRepository", "query failed: " + e);
            return null;
        }
    }
}

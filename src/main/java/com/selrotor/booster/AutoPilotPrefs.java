/*
 * Persists per-installation state in one private SharedPreferences file, with one key per value.
 * Each setter writes through apply(), and each getter supplies its own default when the key is
 * absent. Day markers are stored as the millisecond time of local midnight and compared with
 * today's midnight to answer whether something already happened today. Several flags are read
 * through contains as nullable Booleans, so that a value never set differs from false. The server
 * time offset is also cached in a static field shared by its getter, its setter and
 * getServerTimeMillis, and JSON values are kept as strings and reparsed on each read.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class AutoPilotPrefs {
    /**
     * Holds the local clock minus the time last passed to setServerTimeOffset. A value of 0 means
     * not yet loaded, so the getters reread the preference for as long as it stays 0.
     */
    private static long serverTimeOffset = 0L;

    /**
     * Every method uses this one file name, so all keys share a single namespace. apply() updates
     * the in-memory values at once and writes to disk asynchronously.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE);
    }

    public static void setAutoPilotConfigVersion(Context context, int version) {
        getPrefs(context).edit().putInt("prefs_key_auto_pilot_config_version", version).apply();
    }

    /**
     * Returns 0 when no config version has been stored.
     */
    public static int getAutoPilotConfigVersion(Context context) {
        return getPrefs(context).getInt("prefs_key_auto_pilot_config_version", 0);
    }

    /**
     * Estimates server time as local now minus the cached offset. An offset of 10,000 with local
     * time 1,005,000 gives 995,000. With no offset ever stored, this is plain local time.
     */
    public static long getServerTimeMillis(Context context) {
        if (serverTimeOffset == 0L) {
            serverTimeOffset = getPrefs(context).getLong("prefs_key_server_time_offset", 0L);
        }
        return System.currentTimeMillis() - serverTimeOffset;
    }

    public static long getServerTimeOffset(Context context) {
        if (serverTimeOffset == 0L) {
            serverTimeOffset = getPrefs(context).getLong("prefs_key_server_time_offset", 0L);
        }
        return serverTimeOffset;
    }

    public static void setServerTimeOffset(Context context, long offset) {
        // The argument is taken as a server timestamp; a non-positive value is ignored and leaves
        // the previous offset. Local 1,000,000 with server 990,000 stores 10,000, and a server
        // clock ahead of local gives a negative offset.
        if (offset > 0) {
            serverTimeOffset = System.currentTimeMillis() - offset;
            getPrefs(context).edit().putLong("prefs_key_server_time_offset", serverTimeOffset).apply();
        }
    }

    public static int getConnectedToServerCount(Context context) {
        return getPrefs(context).getInt("prefs_key_has_connected_to_server_count", 0);
    }

    public static void incrementConnectedToServerCount(Context context) {
        // Adds one to the stored count, starting from 0 when the key is absent.
        int count = getPrefs(context).getInt("prefs_key_has_connected_to_server_count", 0);
        getPrefs(context).edit().putInt("prefs_key_has_connected_to_server_count", count + 1).apply();
    }

    public static boolean isNewInitialUser(Context context) {
        return getPrefs(context).getBoolean("prefs_key_is_new_initial_user", false);
    }

    public static void markNewInitialUser(Context context) {
        getPrefs(context).edit().putBoolean("prefs_key_is_new_initial_user", true).apply();
    }

    public static boolean isLastRequestToday(Context context) {
        // True only when recordLastRequestToday ran earlier in the same local day, since both
        // sides are that day's midnight. An absent key reads as 0 and never matches.
        long storedDay = getPrefs(context).getLong("prefs_key_last_request_timestamp", 0L);
        Date today = new Date();
        // Midnight of the current local day
        Date todayDate = new Date(today.getYear(), today.getMonth(), today.getDate());
        return todayDate.getTime() == storedDay;
    }

    public static void recordLastRequestToday(Context context) {
        Date today = new Date();
        // The deprecated year/month/day Date constructor drops the time of day, so every call
        // within one local day stores the same value.
        Date todayDate = new Date(today.getYear(), today.getMonth(), today.getDate());
        long todayTime = todayDate.getTime();
        getPrefs(context).edit().putLong("prefs_key_last_request_timestamp", todayTime).apply();
    }

    public static long getLastRequestTimestamp(Context context) {
        // Reads the same key as isLastRequestToday but defaults to -1. The stored value is a local
        // midnight, not the exact request time.
        return getPrefs(context).getLong("prefs_key_last_request_timestamp", -1L);
    }

    public static String getOrCreateInstallationUuid(Context context) {
        // Generated on the first call and reused afterwards; an empty stored string also leads to
        // a new UUID.
        String uuid = getPrefs(context).getString("app.installation.uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            getPrefs(context).edit().putString("app.installation.uuid", uuid).apply();
        }
        return uuid;
    }

    public static String getRegionCountryCode(Context context) {
        return getPrefs(context).getString("region.countrycode", "");
    }

    public static void setRegionCountryCode(Context context, String countryCode) {
        getPrefs(context).edit().putString("region.countrycode", countryCode).apply();
    }

    public static String getRegionIpLocale(Context context) {
        return getPrefs(context).getString("region.iplocale", "");
    }

    public static void setRegionIpLocale(Context context, String locale) {
        getPrefs(context).edit().putString("region.iplocale", locale).apply();
    }

    public static int getTotalSessionCount(Context context) {
        return getPrefs(context).getInt("session.total_session_count", 0);
    }

    public static void setTotalSessionCount(Context context, int count) {
        getPrefs(context).edit().putInt("session.total_session_count", count).apply();
    }

    public static long getFirstSessionStartTime(Context context) {
        return getPrefs(context).getLong("session.first_session_start_time", 0L);
    }

    public static void setLastSessionStartDayTime(Context context, long dayTime) {
        getPrefs(context).edit().putLong("session.last_session_start_day_time", dayTime).apply();
    }

    public static long getLastSessionStartDayTime(Context context) {
        return getPrefs(context).getLong("session.last_session_start_day_time", 0L);
    }

    public static int getSequenceIdInCurrentDay(Context context) {
        return getPrefs(context).getInt("session.sequence_id_in_current_day", 0);
    }

    public static void setSequenceIdInCurrentDay(Context context, int id) {
        getPrefs(context).edit().putInt("session.sequence_id_in_current_day", id).apply();
    }

    public static void setFirstSessionStartTimeIfUnset(Context context, long startTime) {
        // Write-once: a stored value above 0 is kept, so only the first session start time is
        // recorded.
        long stored = getPrefs(context).getLong("session.first_session_start_time", 0L);
        if (stored <= 0L) {
            getPrefs(context).edit().putLong("session.first_session_start_time", startTime).apply();
        }
    }

    public static long getLastSessionEndTime(Context context) {
        return getPrefs(context).getLong("session.last_session_end_time", 0L);
    }

    public static void setLastSessionEndTime(Context context, long endTime) {
        getPrefs(context).edit().putLong("session.last_session_end_time", endTime).apply();
    }

    public static float getTotalUsageSeconds(Context context) {
        return getPrefs(context).getFloat("session.total_usage_seconds", 0.0f);
    }

    public static void setTotalUsageSeconds(Context context, float seconds) {
        getPrefs(context).edit().putFloat("session.total_usage_seconds", seconds).apply();
    }

    public static void setAudienceProperty(Context context, JsonObject property) {
        getPrefs(context).edit().putString("config.audience_property", property.toString()).apply();
    }

    public static JsonObject getAudienceProperty(Context context) {
        // An absent or empty string gives an empty object, and so does text that parses to
        // something other than an object. Text that cannot be parsed makes JsonParser throw, and
        // nothing here catches it.
        String json = getPrefs(context).getString("config.audience_property", "");
        JsonElement element = new JsonObject();
        if (!TextUtils.isEmpty(json)) {
            element = new JsonParser().parse(json);
        }
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    public static void setRtotShown(Context context, boolean shown) {
        getPrefs(context).edit().putBoolean("prefs_key_rtot_shown", shown).apply();
    }

    public static boolean isRtotShown(Context context) {
        return getPrefs(context).getBoolean("prefs_key_rtot_shown", false);
    }

    public static Boolean getSampleUserFlag(Context context) {
        // Returns null when the key was never written, so callers can tell unknown from false; the
        // default of true is never reached because contains is checked first. Any failure while
        // reading, such as a stored non-boolean, also yields null.
        try {
            Boolean sample = null;
            if (getPrefs(context).contains("prefs_key_is_sample_user")) {
                sample = getPrefs(context).getBoolean("prefs_key_is_sample_user", true);
            }
            return sample;
        } catch (Throwable t) {
            return null;
        }
    }

    public static void setSampleUser(Context context, boolean isSample) {
        getPrefs(context).edit().putBoolean("prefs_key_is_sample_user", isSample).apply();
    }

    public static void setCustomerUserId(Context context, String userId) {
        getPrefs(context).edit().putString("Prefs_key.Customer.UserId", userId).apply();
    }

    public static String getCustomerUserId(Context context) {
        return getPrefs(context).getString("Prefs_key.Customer.UserId", "");
    }

    public static void setSessionDuration(Context context, int duration) {
        getPrefs(context).edit().putInt("prefs_key_session_duration", duration).apply();
    }

    public static boolean isFrameworkFetched(Context context) {
        return getPrefs(context).getBoolean("prefs_key_has_framework_get", false);
    }

    public static void markFrameworkFetched(Context context) {
        getPrefs(context).edit().putBoolean("prefs_key_has_framework_get", true).apply();
    }

    public static boolean isActiveLoggedToday(Context context) {
        // Uses the same local-midnight comparison as isLastRequestToday, for the once-per-day
        // active log.
        long day = getPrefs(context).getLong("prefs_key_has_log_active_today", 0L);
        Date today = new Date();
        Date todayDate = new Date(today.getYear(), today.getMonth(), today.getDate());
        return todayDate.getTime() == day;
    }

    public static void recordActiveLoggedToday(Context context) {
        Date today = new Date();
        Date todayDate = new Date(today.getYear(), today.getMonth(), today.getDate());
        long todayTime = todayDate.getTime();
        getPrefs(context).edit().putLong("prefs_key_has_log_active_today", todayTime).apply();
    }

    public static boolean hasRecordedInstallDay(Context context) {
        // recordInstallDayIfNeeded checks this flag so that the install day is written only once.
        return getPrefs(context).getBoolean("prefs_key_has_record_install_day", false);
    }

    public static void markInstallDayRecorded(Context context) {
        getPrefs(context).edit().putBoolean("prefs_key_has_record_install_day", true).apply();
    }

    public static boolean isInstalledToday(Context context) {
        // True only when the stored install day equals today's midnight. A new initial user with
        // no install day recorded gets false without a date comparison.
        boolean installedToday = false;
        long installDay = getPrefs(context).getLong("prefs_key_install_day", 0L);
        if (!isNewInitialUser(context) || 0L != installDay) {
            Date today = new Date();
            Date todayDate = new Date(today.getYear(), today.getMonth(), today.getDate());
            installedToday = todayDate.getTime() == installDay;
        }
        return installedToday;
    }

    public static void recordInstallDayIfNeeded(Context context) {
        // Stores the exact install time and its local midnight, then sets the flag last, so later
        // calls change nothing.
        if (!hasRecordedInstallDay(context)) {
            long now = System.currentTimeMillis();
            getPrefs(context).edit().putLong("prefs_key_install_day_time", now).apply();
            Date today = new Date(now);
            Date todayDate = new Date(today.getYear(), today.getMonth(), today.getDate());
            long todayTime = todayDate.getTime();
            getPrefs(context).edit().putLong("prefs_key_install_day", todayTime).apply();
            markInstallDayRecorded(context);
        }
    }

    public static long getInstallDayTime(Context context) {
        // Returns the exact install time written by recordInstallDayIfNeeded, or 0 before that
        // runs.
        return getPrefs(context).getLong("prefs_key_install_day_time", 0L);
    }

    public static void setApSegment(Context context, int segment) {
        getPrefs(context).edit().putInt("prefs_key_ap_segment", segment).apply();
    }

    public static int getApSegment(Context context) {
        // Lazily assigns a random segment from 0 to 99 and persists it. A stored 0 reads as
        // unassigned, so a drawn 0 is not kept and a new value is drawn on the next call.
        int segment = getPrefs(context).getInt("prefs_key_ap_segment", 0);
        if (segment == 0) {
            segment = (int) (Math.random() * 100.0d);
            setApSegment(context, segment);
        }
        return segment;
    }

    public static double getSecondsSinceInstall(Context context) {
        // Seconds since the exact install time. With no install time recorded, the base is 0,
        // giving seconds since the epoch; an install 90,000 ms ago gives 90.0.
        long installDay = getPrefs(context).getLong("prefs_key_install_day_time", 0L);
        return (System.currentTimeMillis() - installDay) / 1000.0d;
    }

    public static JsonObject getLocalLifeTimeTopicCaseToRule(Context context) {
        String json = getPrefs(context).getString("prefs_key_local_life_time_topic_case_to_rule", null);
        // An absent key gives an empty object, while a stored value that is not a JSON object
        // makes getAsJsonObject throw.
        return json == null ? new JsonObject() : new JsonParser().parse(json).getAsJsonObject();
    }

    public static void setLocalLifeTimeTopicCaseToRule(Context context, JsonObject topicCaseToRule) {
        getPrefs(context).edit().putString("prefs_key_local_life_time_topic_case_to_rule", topicCaseToRule.toString()).apply();
    }

    public static void setFetchedConfigTopicIds(Context context, Set<String> topicIds) {
        // Replaces the whole stored set in one write.
        getPrefs(context).edit().putStringSet("prefs_key_has_fetched_config_topic_ids", topicIds).apply();
    }

    public static Set<String> getFetchedConfigTopicIds(Context context) {
        // An absent key returns a new empty HashSet.
        return getPrefs(context).getStringSet("prefs_key_has_fetched_config_topic_ids", new HashSet<>());
    }

    public static int nextLocalLifeTimeTopicCaseSequenceId(Context context) {
        // Returns the current counter and stores it plus one, so successive calls give 0, 1, 2 and
        // so on.
        int id = getPrefs(context).getInt("prefs_key_local_life_time_topic_case_sequence_id", 0);
        getPrefs(context).edit().putInt("prefs_key_local_life_time_topic_case_sequence_id", id + 1).apply();
        return id;
    }

    public static long getResourceLastCleanDate(Context context, long defaultValue) {
        // The caller chooses the value returned when no clean date has been stored.
        return getPrefs(context).getLong("prefs_key_resource_last_clean_date", defaultValue);
    }

    public static void setResourceLastCleanDate(Context context, long date) {
        getPrefs(context).edit().putLong("prefs_key_resource_last_clean_date", date).apply();
    }

    static void setGoogleAdId(Context context, String adId) {
        getPrefs(context).edit().putString("prefs_key_google_ad_id", adId).apply();
    }

    static String getGoogleAdId(Context context) {
        return getPrefs(context).getString("prefs_key_google_ad_id", "");
    }

    public static void setUpgradedFromVersionWithoutAutopilot(Context context, boolean isUpgraded) {
        // Write-once: only the first call stores a value, and later calls leave it unchanged
        // whatever they pass.
        if (getUpgradedFromVersionWithoutAutopilot(context) == null) {
            getPrefs(context).edit().putBoolean("prefs_key_is_upgrade_from_app_version_without_autopilot", isUpgraded).apply();
        }
    }

    public static Boolean getUpgradedFromVersionWithoutAutopilot(Context context) {
        // Returns null when never written, so an unknown upgrade state stays distinct from false.
        if (!getPrefs(context).contains("prefs_key_is_upgrade_from_app_version_without_autopilot")) {
            return null;
        }
        return getPrefs(context).getBoolean("prefs_key_is_upgrade_from_app_version_without_autopilot", false);
    }

    public static Boolean getSupportTotalAppActivationDay(Context context) {
        // Same nullable pattern: null until setSupportTotalAppActivationDay has run.
        if (!getPrefs(context).contains("prefs_key_is_support_total_app_activation_day")) {
            return null;
        }
        return getPrefs(context).getBoolean("prefs_key_is_support_total_app_activation_day", false);
    }

    public static void setSupportTotalAppActivationDay(Context context, boolean isSupported) {
        getPrefs(context).edit().putBoolean("prefs_key_is_support_total_app_activation_day", isSupported).apply();
    }

    public static void setTotalAppActivationDay(Context context, int day) {
        // Writes the day count and its update time in a single edit, so both are applied together.
        getPrefs(context).edit().putInt("prefs_key_total_app_activation_day", day).putLong("prefs_key_total_app_activation_day_update_time", System.currentTimeMillis()).apply();
    }

    public static int getTotalAppActivationDay(Context context) {
        // Returns -1 when no activation day count has been stored.
        return getPrefs(context).getInt("prefs_key_total_app_activation_day", -1);
    }

    public static long getTotalAppActivationDayUpdateTime(Context context) {
        return getPrefs(context).getLong("prefs_key_total_app_activation_day_update_time", 0L);
    }

    public static void setSdkVersionOfFirstLaunch(Context context, String version) {
        getPrefs(context).edit().putString("prefs_key_sdk_version_of_first_launch", version).apply();
    }

    public static void setSdkVersionOfLastLaunch(Context context, String version) {
        getPrefs(context).edit().putString("prefs_key_sdk_version_of_last_launch", version).apply();
    }

    public static void setCachedFakeMainAppClose(Context context, JsonObject json) {
        // A null object is stored as an empty string, not as the text "null".
        getPrefs(context).edit().putString("prefs_key_cache_fake_main_app_close", json == null ? "" : json.toString()).apply();
    }

    public static JsonObject getCachedFakeMainAppClose(Context context) {
        String jsonString = getPrefs(context).getString("prefs_key_cache_fake_main_app_close", "");
        return JsonUtils.parseJsonObject(jsonString);
    }
}

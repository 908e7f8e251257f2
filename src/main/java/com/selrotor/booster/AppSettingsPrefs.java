/*
 * Keeps the app's on/off switches and a few small settings behind one content provider, so that
 * every read and write goes through call() on the same authority. Each static helper packs its
 * value into a Bundle under a key such as KEY_IS_OPEN, sends it with a method name to the settings
 * URI through ProviderCaller2.callProvider, and unpacks the reply. On the provider side, call()
 * matches that method name and reads or writes the matching entry of the "optimizer_setting"
 * InterProcessPreferences. Some writes then notify observers on a per-setting path URI, raised
 * either inside call() or by the helper itself. The method strings and Bundle keys on both sides
 * must match exactly, or a read falls back to false, 0 or its default.
 */
package com.selrotor.booster;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.Locale;

/**
 * Only call() does real work; the query, insert, update, delete and getType overrides return null
 * or 0, so the settings cannot be read as rows.
 */
public class AppSettingsPrefs extends ContentProvider {

   public static Uri getSettingUri(Context context) {
      return Uri.parse(String.format("content://%s.setting/", context.getPackageName()));
   }

   public static Uri getSettingUriForPath(Context context, String path) {
      return Uri.parse(String.format("content://%s.setting/%s", context.getPackageName(), path));
   }

   /**
    * call() stores this master toggle and then notifies PATH_NOTIFICATION_TOGGLE_SWITCH, so no
    * extra notification is needed here.
    */
   public static void setNotificationToggleSwitch(Context context, boolean value) {
      Bundle args = new Bundle();
      args.putBoolean("KEY_IS_OPEN", value);
      ProviderCaller2.callProvider(getSettingUri(context), "METHOD_SET_NOTIFICATION_TOGGLE_SWITCH", null, args);
   }

   /**
    * The provider treats a never-set toggle as true, but when the call yields no Bundle at all
    * this method returns false instead.
    */
   public static boolean getNotificationToggleSwitch(Context context) {
      Bundle result = ProviderCaller2.callProvider(getSettingUri(context), "METHOD_GET_NOTIFICATION_TOGGLE_SWITCH", null, null);
      return result != null && result.getBoolean("KEY_IS_OPEN");
   }

   /**
    * Public entry point for smart charging: it first stores the switch and module, and then, only
    * when turning on while ChargingReportFeature.isEnabled() holds, also switches the charging
    * report on. Turning smart charging off leaves the charging report as it was.
    */
   public static void setSmartChargingSwitch(Context context, boolean isOpen, int moduleType) {
      applySmartChargingSwitch(context, isOpen, moduleType);
      if (isOpen && ChargingReportFeature.isEnabled()) {
         setChargingReportSwitch(context, true);
      }
   }

   /**
    * Sends the switch and the module type in one call, so the provider stores both before it
    * notifies PATH_SMART_CHARGING_SWITCH. Closing then sends a second call that sets the
    * user-closed-before flag; opening does not clear that flag, so once set it stays true. Unlike
    * setSmartChargingSwitch, this method never touches the charging report.
    */
   public static void applySmartChargingSwitch(Context context, boolean isOpen, int moduleType) {
      Bundle args = new Bundle();
      args.putBoolean("KEY_IS_OPEN", isOpen);
      args.putInt("KEY_MODULE_TYPE", moduleType);
      ProviderCaller2.callProvider(getSettingUri(context), "METHOD_SET_SMART_CHARGING_SWITCH", null, args);
      if (!isOpen) {
         setSmartChargingUserClosedBefore(context, true);
      }

   }

   /**
    * Returns the module type stored with the last switch change. The result is -1 both when
    * nothing was ever stored (the provider default) and when the reply is null, so callers cannot
    * tell those two cases apart.
    */
   public static int getSmartChargingLastSettingModule(Context context) {
      Bundle result = ProviderCaller2.callProvider(getSettingUri(context), "METHOD_GET_SMART_CHARGING_SWITCH_LAST_SETTING_MODULE", null, null);
      return result == null ? -1 : result.getInt("KEY_MODULE_TYPE");
   }

   /**
    * In call(), turning this switch off also records PREF_KEY_SMART_LOCKER_USER_CLOSED_BEFORE
    * within the same call, whereas smart charging records its closed flag through a separate call
    * from the client.
    */
   public static void setSmartLockerSwitch(Context context, boolean isOpen) {
      Bundle args = new Bundle();
      args.putBoolean("KEY_IS_OPEN", isOpen);
      ProviderCaller2.callProvider(getSettingUri(context), "METHOD_SET_SMART_LOCKER_SWITCH", null, args);
   }

   public static boolean getSmartLockerSwitch(Context context) {
      Bundle result = ProviderCaller2.callProvider(getSettingUri(context), "METHOD_GET_SMART_LOCKER_SWITCH", null, null);
      return result != null && result.getBoolean("KEY_IS_OPEN");
   }

   /**
    * True once any value, on or off, has ever been written for the smart locker switch, because
    * the provider answers with pref.contains on the switch key rather than reading its value. For
    * example, a user who only ever turned it off still counts as opened before.
    */
   public static boolean isSmartLockerOpenedBefore(Context context) {
      Bundle result = ProviderCaller2.callProvider(getSettingUri(context), "METHOD_GET_SMART_LOCKER_OPENED_BEFORE", null, null);
      return result != null && result.getBoolean("KEY_WAS_OPENED");
   }

   /**
    * The event is logged only when enabling and only after the provider call returns; disabling
    * logs nothing.
    */
   public static void setWebProtectionSwitch(Context context, boolean isEnabled) {
      Bundle args = new Bundle();
      args.putBoolean("KEY_IS_OPEN", isEnabled);
      ProviderCaller2.callProvider(getSettingUri(context), "METHOD_SET_WEB_PROTECTION_SWITCH", null, args);
      if (isEnabled) {
         EventLogger.logEvent("WebProtection_Enabled");
      }
   }

   public static boolean getWebProtectionSwitch(Context context) {
      Bundle result = ProviderCaller2.callProvider(getSettingUri(context), "METHOD_GET_WEB_PROTECTION_SWITCH", null, null);
      return result != null && result.getBoolean("KEY_IS_OPEN");
   }

   /**
    * Like the other boolean getters, a null reply maps to false. An empty reply, such as the one
    * an unknown method gets, also reads as false because Bundle.getBoolean defaults to false.
    */
   public static boolean getSmartChargingSwitch(Context context) {
      Bundle result = ProviderCaller2.callProvider(getSettingUri(context), "METHOD_GET_SMART_CHARGING_SWITCH", null, null);
      return result != null && result.getBoolean("KEY_IS_OPEN");
   }

   /**
    * Uses the same contains check as the smart locker: it turns true on the first write of
    * PREF_KEY_CHARGING_SCREEN_SWITCH, whichever value, and nothing in this class removes that key
    * again.
    */
   public static boolean isSmartChargingOpenedBefore(Context context) {
      Bundle result = ProviderCaller2.callProvider(getSettingUri(context), "METHOD_GET_SMART_CHARGING_OPENED_BEFORE", null, null);
      return result != null && result.getBoolean("KEY_WAS_OPENED");
   }

   /**
    * call() stores this value without notifying any URI.
    */
   public static void setChargingFullPowerNoticeSwitch(Context context, boolean isEnabled) {
      Bundle args = new Bundle();
      args.putBoolean("KEY_IS_OPEN", isEnabled);
      ProviderCaller2.callProvider(getSettingUri(context), "METHOD_SET_CHARGING_FULL_POWER_NOTICE_SWITCH", null, args);
   }

   /**
    * The provider default is true, so a never-set switch reads as on; only a null reply gives
    * false.
    */
   public static boolean getChargingFullPowerNoticeSwitch(Context context) {
      Bundle result = ProviderCaller2.callProvider(getSettingUri(context), "METHOD_GET_CHARGING_FULL_POWER_NOTICE_SWITCH", null, null);
      return result != null && result.getBoolean("KEY_IS_OPEN");
   }

   /**
    * Being private, this is only called from applySmartChargingSwitch when closing. The provider
    * keeps the flag under PREF_KEY_CHARGING_SCREEN_USER_CLOSED_BEFORE.
    */
   private static void setSmartChargingUserClosedBefore(Context context, boolean isClosedBefore) {
      Bundle args = new Bundle();
      args.putBoolean("KEY_IS_CLOSED", isClosedBefore);
      ProviderCaller2.callProvider(getSettingUri(context), "METHOD_SET_SMART_CHARGING_USER_CLOSED_BEFORE", null, args);
   }

   public static void setBatteryHighTemperatureNoticeSwitch(Context context, boolean isEnabled) {
      Bundle args = new Bundle();
      args.putBoolean("KEY_IS_OPEN", isEnabled);
      ProviderCaller2.callProvider(getSettingUri(context), "METHOD_SET_BATTERY_HIGH_TEMPERATURE_NOTICE_SWITCH", null, args);
   }

   /**
    * Defaults to on in the provider, like the full-power notice switch.
    */
   public static boolean getBatteryHighTemperatureNoticeSwitch(Context context) {
      Bundle result = ProviderCaller2.callProvider(getSettingUri(context), "METHOD_GET_BATTERY_HIGH_TEMPERATURE_NOTICE_SWITCH", null, null);
      return result != null && result.getBoolean("KEY_IS_OPEN");
   }

   /**
    * Logs first, then stores, then notifies PATH_CHARGING_REPORT_SWITCH from this client side,
    * because the provider's METHOD_SET_CHARGING_REPORT_SWITCH case stores the value without
    * notifying. The notification goes through the caller's own ContentResolver once the provider
    * call has returned.
    */
   public static void setChargingReportSwitch(Context context, boolean isOpen) {
      Bundle args = new Bundle();
      args.putBoolean("KEY_IS_OPEN", isOpen);
      EventLogger.logEvent(isOpen ? "charging_report_on" : "charging_report_off");
      ProviderCaller2.callProvider(getSettingUri(context), "METHOD_SET_CHARGING_REPORT_SWITCH", null, args);
      context.getContentResolver().notifyChange(getSettingUriForPath(context, "PATH_CHARGING_REPORT_SWITCH"), null);
   }

   /**
    * Logs the raw reply under the tag bundle_test before reading it, so a null reply shows up in
    * the log; null still maps to false.
    */
   public static boolean isChargingReportOpened(Context context) {
      Bundle result = ProviderCaller2.callProvider(getSettingUri(context), "METHOD_GET_CHARGING_REPORT_SWITCH", null, null);
      Logger3.log("bundle_test", "isChargingReportOpened(), bundle = " + result);
      return result != null && result.getBoolean("KEY_IS_OPEN");
   }

   /**
    * This fallback is the opposite of the switch getters: a null reply means Celsius. When no unit
    * was ever stored, the provider derives the default from Locale.getDefault(), so under en_US
    * this reads false and under en_GB or de_DE it reads true.
    */
   public static boolean isCelsiusTemperatureUnit(Context context) {
      Bundle result = ProviderCaller2.callProvider(getSettingUri(context), "METHOD_IS_CELSIUS_TEMPERATURE_UNIT", null, null);
      return result == null || result.getBoolean("KEY_IS_CELSIUS");
   }

   /**
    * The provider stores the flag and then notifies PATH_TEMPERATURE_UNIT_SWITCH, so observers of
    * that URI learn of the change.
    */
   public static void setTemperatureUnitFlag(Context context, boolean bIsCelsius) {
      Bundle args = new Bundle();
      args.putBoolean("KEY_IS_CELSIUS", bIsCelsius);
      ProviderCaller2.callProvider(getSettingUri(context), "METHOD_SET_TEMPERATURE_UNIT_FLAG", null, args);
   }

   /**
    * Returns the stored scheduled scan mode, or 0 both when it was never set and when the reply is
    * null. Whatever int was stored comes back unchanged; nothing here checks its range.
    */
   public static int getScheduledScanFlag(Context context) {
      Bundle result = ProviderCaller2.callProvider(getSettingUri(context), "METHOD_GET_SCHEDULED_SCAN_FLAG", null, null);
      return result == null ? 0 : result.getInt("KEY_SCHEDULED_MODE_TYPE");
   }

   /**
    * Notifies PATH_SYSTEM_SHORTCUT_CENTER_SWITCH here rather than in call(), whose case only
    * stores PREF_KEY_SYSTEM_SHORTCUT_CENTER_OPENED. Calling the provider directly with this method
    * therefore stores the value without any notification.
    */
   public static void setSystemShortcutCenterSwitch(Context context, boolean isOpen) {
      Bundle args = new Bundle();
      args.putBoolean("KEY_IS_OPEN", isOpen);
      ProviderCaller2.callProvider(getSettingUri(context), "METHOD_SET_SYSTEM_SHORTCUT_CENTER_SWITCH", null, args);
      context.getContentResolver().notifyChange(getSettingUriForPath(context, "PATH_SYSTEM_SHORTCUT_CENTER_SWITCH"), null);
   }

   public static boolean getSystemShortcutCenterSwitch(Context context) {
      Bundle result = ProviderCaller2.callProvider(getSettingUri(context), "METHOD_GET_SYSTEM_SHORTCUT_CENTER_SWITCH", null, null);
      return result != null && result.getBoolean("KEY_IS_OPEN");
   }

   /**
    * The notification sub-switches from here down to the clipboard switch all follow one pattern:
    * the setter stores KEY_IS_OPEN without a change notification, and the provider default is
    * true, so each switch reads as on until it is turned off.
    */
   public static void setNotificationBoostSwitch(Context context, boolean isOpen) {
      Bundle args = new Bundle();
      args.putBoolean("KEY_IS_OPEN", isOpen);
      ProviderCaller2.callProvider(getSettingUri(context), "METHOD_SET_NOTIFICATION_BOOST_SWITCH", null, args);
   }

   public static boolean getNotificationBoostSwitch(Context context) {
      Bundle result = ProviderCaller2.callProvider(getSettingUri(context), "METHOD_GET_NOTIFICATION_BOOST_SWITCH", null, null);
      return result != null && result.getBoolean("KEY_IS_OPEN");
   }

   public static void setNotificationJunkSwitch(Context context, boolean isOpen) {
      Bundle args = new Bundle();
      args.putBoolean("KEY_IS_OPEN", isOpen);
      ProviderCaller2.callProvider(getSettingUri(context), "METHOD_SET_NOTIFICATION_JUNK_SWITCH", null, args);
   }

   public static boolean getNotificationJunkSwitch(Context context) {
      Bundle result = ProviderCaller2.callProvider(getSettingUri(context), "METHOD_GET_NOTIFICATION_JUNK_SWITCH", null, null);
      return result != null && result.getBoolean("KEY_IS_OPEN");
   }

   public static void setNotificationCpuSwitch(Context context, boolean isOpen) {
      Bundle args = new Bundle();
      args.putBoolean("KEY_IS_OPEN", isOpen);
      ProviderCaller2.callProvider(getSettingUri(context), "METHOD_SET_NOTIFICATION_CPU_SWITCH", null, args);
   }

   public static boolean getNotificationCpuSwitch(Context context) {
      Bundle result = ProviderCaller2.callProvider(getSettingUri(context), "METHOD_GET_NOTIFICATION_CPU_SWITCH", null, null);
      return result != null && result.getBoolean("KEY_IS_OPEN");
   }

   public static void setNotificationBatterySwitch(Context context, boolean isOpen) {
      Bundle args = new Bundle();
      args.putBoolean("KEY_IS_OPEN", isOpen);
      ProviderCaller2.callProvider(getSettingUri(context), "METHOD_SET_NOTIFICATION_BATTERY_SWITCH", null, args);
   }

   public static boolean getNotificationBatterySwitch(Context context) {
      Bundle result = ProviderCaller2.callProvider(getSettingUri(context), "METHOD_GET_NOTIFICATION_BATTERY_SWITCH", null, null);
      return result != null && result.getBoolean("KEY_IS_OPEN");
   }

   public static void setNotificationAbnormalDataUsageSwitch(Context context, boolean isOpen) {
      Bundle args = new Bundle();
      args.putBoolean("KEY_IS_OPEN", isOpen);
      ProviderCaller2.callProvider(getSettingUri(context), "METHOD_SET_NOTIFICATION_ABNORMAL_DATA_USAGE_SWITCH", null, args);
   }

   public static boolean getNotificationAbnormalDataUsageSwitch(Context context) {
      Bundle result = ProviderCaller2.callProvider(getSettingUri(context), "METHOD_GET_NOTIFICATION_ABNORMAL_DATA_USAGE_SWITCH", null, null);
      return result != null && result.getBoolean("KEY_IS_OPEN");
   }

   public static void setNotificationFullScanSwitch(Context context, boolean isOpen) {
      Bundle args = new Bundle();
      args.putBoolean("KEY_IS_OPEN", isOpen);
      ProviderCaller2.callProvider(getSettingUri(context), "METHOD_SET_NOTIFICATION_FULL_SCAN_SWITCH", null, args);
   }

   public static boolean getNotificationFullScanSwitch(Context context) {
      Bundle result = ProviderCaller2.callProvider(getSettingUri(context), "METHOD_GET_NOTIFICATION_FULL_SCAN_SWITCH", null, null);
      return result != null && result.getBoolean("KEY_IS_OPEN");
   }

   public static void setNotificationGameBoosterSwitch(Context context, boolean isOpen) {
      Bundle args = new Bundle();
      args.putBoolean("KEY_IS_OPEN", isOpen);
      ProviderCaller2.callProvider(getSettingUri(context), "METHOD_SET_NOTIFICATION_GAME_BOOSTER_SWITCH", null, args);
   }

   public static boolean getNotificationGameBoosterSwitch(Context context) {
      Bundle result = ProviderCaller2.callProvider(getSettingUri(context), "METHOD_GET_NOTIFICATION_GAME_BOOSTER_SWITCH", null, null);
      return result != null && result.getBoolean("KEY_IS_OPEN");
   }

   /**
    * The provider stores this one under PREF_KEY_NOTIFICATION_DATABASE_UPDATE_SWITCH, so anything
    * reading the preferences directly must use that key.
    */
   public static void setNotificationSecuritySwitch(Context context, boolean isOpen) {
      Bundle args = new Bundle();
      args.putBoolean("KEY_IS_OPEN", isOpen);
      ProviderCaller2.callProvider(getSettingUri(context), "METHOD_SET_NOTIFICATION_SECURITY_SWITCH", null, args);
   }

   public static boolean getNotificationSecuritySwitch(Context context) {
      Bundle result = ProviderCaller2.callProvider(getSettingUri(context), "METHOD_GET_NOTIFICATION_SECURITY_SWITCH", null, null);
      return result != null && result.getBoolean("KEY_IS_OPEN");
   }

   public static void setNotificationWifiBoostSwitch(Context context, boolean isOpen) {
      Bundle args = new Bundle();
      args.putBoolean("KEY_IS_OPEN", isOpen);
      ProviderCaller2.callProvider(getSettingUri(context), "METHOD_SET_NOTIFICATION_WIFI_BOOST_SWITCH", null, args);
   }

   public static boolean getNotificationWifiBoostSwitch(Context context) {
      Bundle result = ProviderCaller2.callProvider(getSettingUri(context), "METHOD_GET_NOTIFICATION_WIFI_BOOST_SWITCH", null, null);
      return result != null && result.getBoolean("KEY_IS_OPEN");
   }

   public static void setNotificationBrowsingHistorySwitch(Context context, boolean isOpen) {
      Bundle args = new Bundle();
      args.putBoolean("KEY_IS_OPEN", isOpen);
      ProviderCaller2.callProvider(getSettingUri(context), "METHOD_SET_NOTIFICATION_BROWSING_HISTORY_SWITCH", null, args);
   }

   public static boolean getNotificationBrowsingHistorySwitch(Context context) {
      Bundle result = ProviderCaller2.callProvider(getSettingUri(context), "METHOD_GET_NOTIFICATION_BROWSING_HISTORY_SWITCH", null, null);
      return result != null && result.getBoolean("KEY_IS_OPEN");
   }

   public static void setNotificationClipboardSwitch(Context context, boolean isOpen) {
      Bundle args = new Bundle();
      args.putBoolean("KEY_IS_OPEN", isOpen);
      ProviderCaller2.callProvider(getSettingUri(context), "METHOD_SET_NOTIFICATION_CLIPBOARD_SWITCH", null, args);
   }

   public static boolean getNotificationClipboardSwitch(Context context) {
      Bundle result = ProviderCaller2.callProvider(getSettingUri(context), "METHOD_GET_NOTIFICATION_CLIPBOARD_SWITCH", null, null);
      return result != null && result.getBoolean("KEY_IS_OPEN");
   }

   /**
    * Same pattern as the notification sub-switches: stored without notification, with a provider
    * default of true.
    */
   public static void setApkRemovalSwitch(Context context, boolean isOpen) {
      Bundle args = new Bundle();
      args.putBoolean("KEY_IS_OPEN", isOpen);
      ProviderCaller2.callProvider(getSettingUri(context), "METHOD_SET_APK_REMOVAL_SWITCH", null, args);
   }

   public static boolean getApkRemovalSwitch(Context context) {
      Bundle result = ProviderCaller2.callProvider(getSettingUri(context), "METHOD_GET_APK_REMOVAL_SWITCH", null, null);
      return result != null && result.getBoolean("KEY_IS_OPEN");
   }

   /**
    * Residual junk follows the APK removal pattern: no notification on write and a default of on.
    */
   public static void setResidualJunkSwitch(Context context, boolean isOpen) {
      Bundle args = new Bundle();
      args.putBoolean("KEY_IS_OPEN", isOpen);
      ProviderCaller2.callProvider(getSettingUri(context), "METHOD_SET_RESIDUAL_JUNK_SWITCH", null, args);
   }

   public static boolean getResidualJunkSwitch(Context context) {
      Bundle result = ProviderCaller2.callProvider(getSettingUri(context), "METHOD_GET_RESIDUAL_JUNK_SWITCH", null, null);
      return result != null && result.getBoolean("KEY_IS_OPEN");
   }

   /**
    * Nothing to set up here; call() opens the preferences afresh on each request.
    */
   @Override
   public boolean onCreate() {
      return true;
   }

   /**
    * Returns null because the settings are served only through call(), never as a table.
    */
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

   /**
    * Reports zero affected rows, since nothing is stored as rows.
    */
   @Override
   public int delete(Uri uri, String selection, String[] selectionArgs) {
      return 0;
   }

   @Override
   public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      return 0;
   }

   /**
    * Dispatches on the method string. Each GET case puts the stored value, or its default, into a
    * fresh result Bundle; each SET case reads its value from extras, writes it, and for some
    * switches notifies a path URI. An unknown method leaves the result empty rather than failing.
    * The returned Bundle is never null, so the null checks in the static getters only take effect
    * when callProvider itself yields null.
    */
   @Override
   public Bundle call(String method, String arg, Bundle extras) {
      Bundle result = new Bundle();
      // Opened on every call under the name "optimizer_setting", and every case reads or writes
      // through this one instance, so all settings live in that single store.
      InterProcessPreferences pref = InterProcessPreferences.create(this.getContext(), "optimizer_setting");
      switch (method) {
      // Defaults to true, so notifications start enabled until a value is written.
      case "METHOD_GET_NOTIFICATION_TOGGLE_SWITCH":
         result.putBoolean("KEY_IS_OPEN", pref.getBoolean("PREF_KEY_NOTIFICATION_TOGGLE_SWITCH", true));
         break;
      // The SET cases read extras without a null check, so callers must pass a Bundle; a missing
      // key reads as false, or 0 for ints.
      case "METHOD_SET_NOTIFICATION_TOGGLE_SWITCH":
         pref.putBoolean("PREF_KEY_NOTIFICATION_TOGGLE_SWITCH", extras.getBoolean("KEY_IS_OPEN"));
         // The resolver is obtained through AppContextHolder.getContext(), while the URI's
         // authority comes from this provider's own context.
         AppContextHolder.getContext().getContentResolver().notifyChange(getSettingUriForPath(this.getContext(), "PATH_NOTIFICATION_TOGGLE_SWITCH"), null);
         break;
      case "METHOD_GET_SMART_CHARGING_SWITCH":
         // The smart charging switch lives under PREF_KEY_CHARGING_SCREEN_SWITCH and defaults to
         // off.
         result.putBoolean("KEY_IS_OPEN", pref.getBoolean("PREF_KEY_CHARGING_SCREEN_SWITCH", false));
         break;
      case "METHOD_SET_SMART_CHARGING_SWITCH":
         pref.putBoolean("PREF_KEY_CHARGING_SCREEN_SWITCH", extras.getBoolean("KEY_IS_OPEN"));
         // The module type is overwritten on every set, on or off, so it reflects the most recent
         // change rather than the last time the switch was enabled.
         pref.putInt("PREF_KEY_CHARGING_SCREEN_SWITCH_LAST_SETTING_MODULE", extras.getInt("KEY_MODULE_TYPE"));
         AppContextHolder.getContext().getContentResolver().notifyChange(getSettingUriForPath(this.getContext(), "PATH_SMART_CHARGING_SWITCH"), null);
         break;
      case "METHOD_GET_SMART_CHARGING_OPENED_BEFORE":
         // Answers whether the key exists at all, not what it holds, so the first set of either
         // value turns this true.
         result.putBoolean("KEY_WAS_OPENED", pref.contains("PREF_KEY_CHARGING_SCREEN_SWITCH"));
         break;
      case "METHOD_SET_SMART_LOCKER_SWITCH":
         pref.putBoolean("PREF_KEY_SMART_LOCKER_SWITCH_NEW", extras.getBoolean("KEY_IS_OPEN"));
         // Closing also marks the user-closed-before flag; opening leaves it untouched, so this
         // case never returns it to false.
         if (!extras.getBoolean("KEY_IS_OPEN")) {
            pref.putBoolean("PREF_KEY_SMART_LOCKER_USER_CLOSED_BEFORE", true);
         }
         AppContextHolder.getContext().getContentResolver().notifyChange(getSettingUriForPath(this.getContext(), "PATH_SMART_LOCKER_SWITCH"), null);
         break;
      case "METHOD_GET_SMART_LOCKER_SWITCH":
         result.putBoolean("KEY_IS_OPEN", pref.getBoolean("PREF_KEY_SMART_LOCKER_SWITCH_NEW", false));
         break;
      case "METHOD_GET_SMART_LOCKER_OPENED_BEFORE":
         result.putBoolean("KEY_WAS_OPENED", pref.contains("PREF_KEY_SMART_LOCKER_SWITCH_NEW"));
         break;
      case "METHOD_SET_WEB_PROTECTION_SWITCH":
         pref.putBoolean("PREF_KEY_WEB_PROTECTION_SWITCH", extras.getBoolean("KEY_IS_OPEN"));
         AppContextHolder.getContext().getContentResolver().notifyChange(getSettingUriForPath(this.getContext(), "PATH_WEB_PROTECTION_SWITCH"), null);
         break;
      case "METHOD_GET_WEB_PROTECTION_SWITCH":
         result.putBoolean("KEY_IS_OPEN", pref.getBoolean("PREF_KEY_WEB_PROTECTION_SWITCH", false));
         break;
      case "METHOD_GET_SMART_CHARGING_SWITCH_LAST_SETTING_MODULE":
         // -1 is the value that stands for "never set" for the module type.
         result.putInt("KEY_MODULE_TYPE", pref.getInt("PREF_KEY_CHARGING_SCREEN_SWITCH_LAST_SETTING_MODULE", -1));
         break;
      case "METHOD_GET_CHARGING_FULL_POWER_NOTICE_SWITCH":
         result.putBoolean("KEY_IS_OPEN", pref.getBoolean("PREF_KEY_CHARGING_FULL_POWER_NOTICE_SWITCH", true));
         break;
      case "METHOD_SET_CHARGING_FULL_POWER_NOTICE_SWITCH":
         pref.putBoolean("PREF_KEY_CHARGING_FULL_POWER_NOTICE_SWITCH", extras.getBoolean("KEY_IS_OPEN"));
         break;
      case "METHOD_GET_SMART_CHARGING_USER_CLOSED_BEFORE":
         // Reads back the flag written by METHOD_SET_SMART_CHARGING_USER_CLOSED_BEFORE, defaulting
         // to false.
         result.putBoolean("KEY_IS_CLOSED", pref.getBoolean("PREF_KEY_CHARGING_SCREEN_USER_CLOSED_BEFORE", false));
         break;
      case "METHOD_SET_SYSTEM_SHORTCUT_CENTER_SWITCH":
         // No notifyChange here; setSystemShortcutCenterSwitch sends it from the client after this
         // returns.
         pref.putBoolean("PREF_KEY_SYSTEM_SHORTCUT_CENTER_OPENED", extras.getBoolean("KEY_IS_OPEN"));
         break;
      case "METHOD_GET_SYSTEM_SHORTCUT_CENTER_SWITCH":
         result.putBoolean("KEY_IS_OPEN", pref.getBoolean("PREF_KEY_SYSTEM_SHORTCUT_CENTER_OPENED", false));
         break;
      case "METHOD_SET_SMART_CHARGING_USER_CLOSED_BEFORE":
         pref.putBoolean("PREF_KEY_CHARGING_SCREEN_USER_CLOSED_BEFORE", extras.getBoolean("KEY_IS_CLOSED"));
         break;
      case "METHOD_GET_SMART_LOCKER_USER_CLOSED_BEFORE":
         result.putBoolean("KEY_IS_CLOSED", pref.getBoolean("PREF_KEY_SMART_LOCKER_USER_CLOSED_BEFORE", false));
         break;
      case "METHOD_GET_BATTERY_HIGH_TEMPERATURE_NOTICE_SWITCH":
         result.putBoolean("KEY_IS_OPEN", pref.getBoolean("PREF_KEY_BATTERY_HIGH_TEMPERATURE_NOTICE_SWITCH", true));
         break;
      case "METHOD_SET_BATTERY_HIGH_TEMPERATURE_NOTICE_SWITCH":
         pref.putBoolean("PREF_KEY_BATTERY_HIGH_TEMPERATURE_NOTICE_SWITCH", extras.getBoolean("KEY_IS_OPEN"));
         break;
      case "METHOD_GET_CHARGING_REPORT_SWITCH":
         result.putBoolean("KEY_IS_OPEN", pref.getBoolean("PREF_KEY_CHARGING_REPORT_SWITCH", false));
         break;
      case "METHOD_SET_CHARGING_REPORT_SWITCH":
         // No notification here either; setChargingReportSwitch notifies after this case returns.
         pref.putBoolean("PREF_KEY_CHARGING_REPORT_SWITCH", extras.getBoolean("KEY_IS_OPEN"));
         break;
      case "METHOD_IS_CELSIUS_TEMPERATURE_UNIT":
         // Fahrenheit is the default only for the US locale
         boolean pref_is_celsius_default_value = !Locale.getDefault().equals(Locale.US);
         result.putBoolean("KEY_IS_CELSIUS", pref.getBoolean("PREF_KEY_TEMPERATURE_UNIT_IS_CELSIUS", pref_is_celsius_default_value));
         break;
      case "METHOD_SET_TEMPERATURE_UNIT_FLAG":
         // Stores the unit and notifies observers; a missing KEY_IS_CELSIUS extra stores false,
         // which means Fahrenheit.
         pref.putBoolean("PREF_KEY_TEMPERATURE_UNIT_IS_CELSIUS", extras.getBoolean("KEY_IS_CELSIUS"));
         AppContextHolder.getContext().getContentResolver().notifyChange(getSettingUriForPath(this.getContext(), "PATH_TEMPERATURE_UNIT_SWITCH"), null);
         break;
      case "METHOD_SET_SCHEDULED_SCAN_FLAG":
         // Stores the scan mode and notifies PATH_SECURITY_SCHEDULED_SCAN_UNIT_SWITCH; a missing
         // extra stores 0, the same value the getter uses as its default.
         pref.putInt("PREF_KEY_SECURITY_SCHEDULED_SCAN_MODE", extras.getInt("KEY_SCHEDULED_MODE_TYPE"));
         AppContextHolder.getContext().getContentResolver().notifyChange(getSettingUriForPath(this.getContext(), "PATH_SECURITY_SCHEDULED_SCAN_UNIT_SWITCH"), null);
         break;
      case "METHOD_GET_SCHEDULED_SCAN_FLAG":
         result.putInt("KEY_SCHEDULED_MODE_TYPE", pref.getInt("PREF_KEY_SECURITY_SCHEDULED_SCAN_MODE", 0));
         break;
      case "METHOD_SET_NOTIFICATION_BOOST_SWITCH":
         pref.putBoolean("PREF_KEY_NOTIFICATION_BOOST_SWITCH", extras.getBoolean("KEY_IS_OPEN"));
         break;
      case "METHOD_GET_NOTIFICATION_BOOST_SWITCH":
         result.putBoolean("KEY_IS_OPEN", pref.getBoolean("PREF_KEY_NOTIFICATION_BOOST_SWITCH", true));
         break;
      case "METHOD_SET_NOTIFICATION_JUNK_SWITCH":
         pref.putBoolean("PREF_KEY_NOTIFICATION_JUNK_SWITCH", extras.getBoolean("KEY_IS_OPEN"));
         break;
      case "METHOD_GET_NOTIFICATION_JUNK_SWITCH":
         result.putBoolean("KEY_IS_OPEN", pref.getBoolean("PREF_KEY_NOTIFICATION_JUNK_SWITCH", true));
         break;
      case "METHOD_SET_NOTIFICATION_CPU_SWITCH":
         pref.putBoolean("PREF_KEY_NOTIFICATION_CPU_SWITCH", extras.getBoolean("KEY_IS_OPEN"));
         break;
      case "METHOD_GET_NOTIFICATION_CPU_SWITCH":
         result.putBoolean("KEY_IS_OPEN", pref.getBoolean("PREF_KEY_NOTIFICATION_CPU_SWITCH", true));
         break;
      case "METHOD_SET_NOTIFICATION_BATTERY_SWITCH":
         pref.putBoolean("PREF_KEY_NOTIFICATION_BATTERY_SWITCH", extras.getBoolean("KEY_IS_OPEN"));
         break;
      case "METHOD_GET_NOTIFICATION_BATTERY_SWITCH":
         result.putBoolean("KEY_IS_OPEN", pref.getBoolean("PREF_KEY_NOTIFICATION_BATTERY_SWITCH", true));
         break;
      case "METHOD_SET_NOTIFICATION_ABNORMAL_DATA_USAGE_SWITCH":
         pref.putBoolean("PREF_KEY_NOTIFICATION_ABNORMAL_DATA_USAGE_SWITCH", extras.getBoolean("KEY_IS_OPEN"));
         break;
      case "METHOD_GET_NOTIFICATION_ABNORMAL_DATA_USAGE_SWITCH":
         result.putBoolean("KEY_IS_OPEN", pref.getBoolean("PREF_KEY_NOTIFICATION_ABNORMAL_DATA_USAGE_SWITCH", true));
         break;
      case "METHOD_SET_NOTIFICATION_FULL_SCAN_SWITCH":
         pref.putBoolean("PREF_KEY_NOTIFICATION_FULL_SCAN_SWITCH", extras.getBoolean("KEY_IS_OPEN"));
         break;
      case "METHOD_GET_NOTIFICATION_FULL_SCAN_SWITCH":
         result.putBoolean("KEY_IS_OPEN", pref.getBoolean("PREF_KEY_NOTIFICATION_FULL_SCAN_SWITCH", true));
         break;
      case "METHOD_SET_NOTIFICATION_GAME_BOOSTER_SWITCH":
         pref.putBoolean("PREF_KEY_NOTIFICATION_GAME_BOOSTER_SWITCH", extras.getBoolean("KEY_IS_OPEN"));
         break;
      case "METHOD_GET_NOTIFICATION_GAME_BOOSTER_SWITCH":
         result.putBoolean("KEY_IS_OPEN", pref.getBoolean("PREF_KEY_NOTIFICATION_GAME_BOOSTER_SWITCH", true));
         break;
      case "METHOD_SET_NOTIFICATION_SECURITY_SWITCH":
         pref.putBoolean("PREF_KEY_NOTIFICATION_DATABASE_UPDATE_SWITCH", extras.getBoolean("KEY_IS_OPEN"));
         break;
      case "METHOD_GET_NOTIFICATION_SECURITY_SWITCH":
         result.putBoolean("KEY_IS_OPEN", pref.getBoolean("PREF_KEY_NOTIFICATION_DATABASE_UPDATE_SWITCH", true));
         break;
      case "METHOD_SET_NOTIFICATION_WIFI_BOOST_SWITCH":
         pref.putBoolean("PREF_KEY_NOTIFICATION_WIFI_BOOST_SWITCH", extras.getBoolean("KEY_IS_OPEN"));
         break;
      case "METHOD_GET_NOTIFICATION_WIFI_BOOST_SWITCH":
         result.putBoolean("KEY_IS_OPEN", pref.getBoolean("PREF_KEY_NOTIFICATION_WIFI_BOOST_SWITCH", true));
         break;
      case "METHOD_SET_NOTIFICATION_BROWSING_HISTORY_SWITCH":
         pref.putBoolean("PREF_KEY_NOTIFICATION_BROWSING_HISTORY_SWITCH", extras.getBoolean("KEY_IS_OPEN"));
         break;
      case "METHOD_GET_NOTIFICATION_BROWSING_HISTORY_SWITCH":
         result.putBoolean("KEY_IS_OPEN", pref.getBoolean("PREF_KEY_NOTIFICATION_BROWSING_HISTORY_SWITCH", true));
         break;
      case "METHOD_SET_NOTIFICATION_CLIPBOARD_SWITCH":
         pref.putBoolean("PREF_KEY_NOTIFICATION_CLIPBOARD_SWITCH", extras.getBoolean("KEY_IS_OPEN"));
         break;
      case "METHOD_GET_NOTIFICATION_CLIPBOARD_SWITCH":
         result.putBoolean("KEY_IS_OPEN", pref.getBoolean("PREF_KEY_NOTIFICATION_CLIPBOARD_SWITCH", true));
         break;
      // The reminder switches default to off, unlike the notification sub-switches above.
      case "METHOD_SET_CALL_REMINDER_SWITCH":
         pref.putBoolean("PREF_KEY_CALL_REMINDER_OPENED", extras.getBoolean("KEY_IS_OPEN"));
         break;
      case "METHOD_GET_CALL_REMINDER_SWITCH":
         result.putBoolean("KEY_IS_OPEN", pref.getBoolean("PREF_KEY_CALL_REMINDER_OPENED", false));
         break;
      case "METHOD_SET_BLOCKER_REMINDER_SWITCH":
         pref.putBoolean("PREF_KEY_BLOCKER_REMINDER_OPENED", extras.getBoolean("KEY_IS_OPEN"));
         break;
      case "METHOD_GET_BLOCKER_REMINDER_SWITCH":
         result.putBoolean("KEY_IS_OPEN", pref.getBoolean("PREF_KEY_BLOCKER_REMINDER_OPENED", false));
         break;
      case "METHOD_SET_MESSAGE_REMINDER_SWITCH":
         pref.putBoolean("PREF_KEY_MESSAGE_REMINDER_OPENED", extras.getBoolean("KEY_IS_OPEN"));
         break;
      case "METHOD_GET_MESSAGE_REMINDER_SWITCH":
         result.putBoolean("KEY_IS_OPEN", pref.getBoolean("PREF_KEY_MESSAGE_REMINDER_OPENED", false));
         break;
      case "METHOD_SET_AUTO_BOOSTER_SWITCH":
         pref.putBoolean("PREF_KEY_SWITCH_AUTO_BOOSTER", extras.getBoolean("KEY_IS_OPEN"));
         // Closing the auto booster also sets PREF_KEY_IS_AUTO_BOOSTER_USER_CLOSED_BEFORE, in the
         // same way as the smart locker case; opening leaves that flag as it was.
         if (!extras.getBoolean("KEY_IS_OPEN")) {
            pref.putBoolean("PREF_KEY_IS_AUTO_BOOSTER_USER_CLOSED_BEFORE", true);
         }
         break;
      case "METHOD_GET_AUTO_BOOSTER_SWITCH":
         result.putBoolean("KEY_IS_OPEN", pref.getBoolean("PREF_KEY_SWITCH_AUTO_BOOSTER", false));
         break;
      // Defaults to on, as does the residual junk switch below.
      case "METHOD_GET_APK_REMOVAL_SWITCH":
         result.putBoolean("KEY_IS_OPEN", pref.getBoolean("PREF_KEY_APK_REMOVAL_SWITCH", true));
         break;
      case "METHOD_SET_APK_REMOVAL_SWITCH":
         pref.putBoolean("PREF_KEY_APK_REMOVAL_SWITCH", extras.getBoolean("KEY_IS_OPEN"));
         break;
      case "METHOD_SET_RESIDUAL_JUNK_SWITCH":
         pref.putBoolean("PREF_KEY_RESIDUAL_JUNK_SWITCH", extras.getBoolean("KEY_IS_OPEN"));
         break;
      case "METHOD_GET_RESIDUAL_JUNK_SWITCH":
         result.putBoolean("KEY_IS_OPEN", pref.getBoolean("PREF_KEY_RESIDUAL_JUNK_SWITCH", true));
         break;
      // Unknown methods land here and get back the empty result Bundle.
      default:
         break;
      }

      return result;
   }
}

/*
 * Reads and changes device settings for a floating quick-settings panel. It also decides whether
 * that panel may be offered at all. Toggle methods read the current state and write the opposite
 * state. Getters turn raw system values into 0..1 fractions or booleans. The app-list methods
 * build choice objects either from media-button receivers or from installed packages whose names
 * contain a keyword. Every method reaches the system through AppContext2.getContext(), so that
 * context must be set up before any call.
 */
package com.selrotor.booster;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ControlCenterConfig
{
    public static boolean isControlCenterEnabled()
    {
        // The checks short-circuit in order: the stored float-window flag, the overlay permission
        // (found through reflection), five excluded device brands, and finally the remote switch.
        // The remote default is false, so the feature stays off unless remote config turns it on.
        boolean isControlCenterEnabledConfig = isFloatWindowValid()
                && hasAppOpsPermission()
                && !"OPPO".equalsIgnoreCase(Build.BRAND)
                && !"vivo".equalsIgnoreCase(Build.BRAND)
                && !"Meizu".equalsIgnoreCase(Build.BRAND)
                && !"HONOR".equalsIgnoreCase(Build.BRAND)
                && !"Xiaomi".equalsIgnoreCase(Build.BRAND)
                && (RemoteConfig.getBoolean(
                false, new String[]{"Application", "Modules", "ControlCenter", "IfHaveControlCenter"}));
        return isControlCenterEnabledConfig;
    }


    /**
     * 飞行模式是否开启
     *
     * @return true - 开启, false - 未开启
     */
    public static boolean isAirplaneModeOn()
    {
        // A missing setting defaults to 0, so airplane mode then reads as off.
        return Settings.System.getInt(AppContext2.getContext().getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean isWifiEnabled()
    {
        return ((WifiManager) AppContext2.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
    }

    public static void toggleWifi()
    {
        WifiManager wifimanager = (WifiManager) AppContext2.getContext()
                .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // This reads the current state once and requests the opposite state; it does not wait for
        // the radio to finish switching.
        if (wifimanager.isWifiEnabled()) {
            wifimanager.setWifiEnabled(false);
        } else {
            wifimanager.setWifiEnabled(true);
        }
    }

    public static boolean isBluetoothEnabled()
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter() returns null on hardware without Bluetooth, which gives false here.
        // Transitional states such as STATE_TURNING_ON also count as off.
        return (adapter != null) && (adapter.getState() == BluetoothAdapter.STATE_ON);
    }

    public static void toggleBluetooth()
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            // Only the stable OFF and ON states are acted on. During STATE_TURNING_ON or
            // STATE_TURNING_OFF the call does nothing, so repeated taps mid-transition are
            // dropped.
            int blueToothState = adapter.getState();
            if (blueToothState == BluetoothAdapter.STATE_OFF) {
                adapter.enable();
            } else if (blueToothState == BluetoothAdapter.STATE_ON) {
                adapter.disable();
            }
        }
    }


    /**
     * 亮度
     *
     * @return 0~1
     */
    public static float getBrightness()
    {
        // The stored 0..255 level is divided by 255, for example 255 gives 1.0. If the setting is
        // missing, the default 125 gives about 0.49.
        return Settings.System.getFloat(AppContext2.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125) / 255;
    }

    /**
     * 音量[0~1]
     *
     * @return 0~1
     */
    public static float getVolumeFraction()
    {
        AudioManager audioManager = ((AudioManager) AppContext2.getContext().getSystemService(Context.AUDIO_SERVICE));
        // This is the ratio of the system stream's current volume to its maximum. For example, 5
        // of 7 gives about 0.714. Media and ring streams are not consulted.
        return (float) audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
    }

    public static boolean isAutoRotateOn()
    {
        return (Settings.System.getInt(
                AppContext2.getContext().getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
    }

    public static void toggleAutoRotate()
    {
        ContentResolver resolver = AppContext2.getContext().getContentResolver();
        // Any stored value other than 1, including a missing one, counts as off, so the toggle
        // then writes 1.
        boolean oldState = Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1;

        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, oldState ? 0 : 1);
    }

    public static boolean isSilentMode()
    {
        // Only RINGER_MODE_SILENT counts; vibrate mode returns false.
        return ((AudioManager) AppContext2.getContext().getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }


    public static void setBrightness(float brightness)
    {
        // 手动调节模式下才能生效
        disableAutoBrightness();
        float targetBrightness = brightness;
        // The input is clamped to 0..1 and then scaled with truncation. For example, 0.5 becomes
        // 127 (from 127.5) and 1.3 becomes 255.
        if (targetBrightness < 0) {
            targetBrightness = 0;
        } else if (targetBrightness > 1) {
            targetBrightness = 1;
        }
        Settings.System.putInt(
                AppContext2.getContext().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, (int) (targetBrightness * 255));
    }

    private static void disableAutoBrightness()
    {
        ContentResolver contentResolver =
                AppContext2.getContext().getContentResolver();

        try {
            // getInt without a default throws SettingNotFoundException when the mode is unset. The
            // empty catch then leaves the mode as it was.
            int brightnessMode = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
            if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        } catch (Settings.SettingNotFoundException e) {
        }
    }

    public static void toggleSilentMode()
    {
        AudioManager audioManager = ((AudioManager) AppContext2.getContext().getSystemService(Context.AUDIO_SERVICE));
        // Vibrate mode is not silent, so toggling from vibrate goes to silent rather than to
        // normal.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        } else {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
    }

    public static List<ChosenAppPrefs.MusicPlayerChoice> getMediaButtonReceivers()
    {
        Intent musicIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // There is one entry per matching receiver, so a package that declares several
        // media-button receivers appears more than once. activityInfo stores the receiver's class
        // name.
        List<ResolveInfo> infoList =
                AppContext2.getContext().getPackageManager().queryBroadcastReceivers(
                        musicIntent, 0);
        List<ChosenAppPrefs.MusicPlayerChoice> apps = new ArrayList<>();
        for (ResolveInfo info : infoList) {
            ChosenAppPrefs.MusicPlayerChoice app = new ChosenAppPrefs.MusicPlayerChoice();
            app.appName = info.loadLabel(
                    AppContext2.getContext().getPackageManager()).toString();
            app.packageName = info.activityInfo.packageName;
            app.activityInfo = info.activityInfo.name;
            apps.add(app);
        }

        return apps;
    }

    public static List<ChosenAppPrefs.AlarmChoice> getAlarmApps()
    {
        List<ApplicationInfo> allApps = AppNameProvider.getInstance().getInstalledApplications();
        List<ChosenAppPrefs.AlarmChoice> choices = new ArrayList<>();
        for (ApplicationInfo ai : allApps) {
            // The match is on a package-name substring in two casings. Fully upper-case names are
            // missed. A package containing several keywords is still added once because of the ||.
            if (ai.packageName.contains("clock")
                    || ai.packageName.contains("alarm")
                    || ai.packageName.contains("Clock")
                    || ai.packageName.contains("Alarm")) {
                ChosenAppPrefs.AlarmChoice choice = new ChosenAppPrefs.AlarmChoice();
                choice.packageName = ai.packageName;
                choice.appName = AppNameProvider.getInstance().getAppName(ai.packageName);

                choices.add(choice);
            }
        }

        return choices;
    }

    public static List<ChosenAppPrefs.CalculatorChoice> getCalculatorApps()
    {
        List<ApplicationInfo> allApps = AppNameProvider.getInstance().getInstalledApplications();
        List<ChosenAppPrefs.CalculatorChoice> choices = new ArrayList<>();
        for (ApplicationInfo ai : allApps) {
            // This uses the same substring rule as getAlarmApps, with only the lower-case and
            // capitalized spellings of the keyword.
            if (ai.packageName.contains("Calculator")
                    || ai.packageName.contains("calculator")) {
                ChosenAppPrefs.CalculatorChoice choice = new ChosenAppPrefs.CalculatorChoice();
                choice.packageName = ai.packageName;
                choice.appName = AppNameProvider.getInstance().getAppName(ai.packageName);

                choices.add(choice);
            }
        }

        return choices;
    }

    public static boolean hasAppOpsPermission()
    {
        // API 19 and below skip the check and always report the permission as granted.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return true;
        }

        try {
            Object appOpsMgr = AppContext2.getContext().getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsMgr == null) {
                return false;
            }

            // If the method lookup or the invoke fails, the exception falls to the catch below and
            // the result is false, so reflection problems hide the panel instead of crashing.
            // Outside an IPC call, Binder.getCallingUid() returns this process's own uid.
            Method opAllowMethod = appOpsMgr.getClass().getMethod("checkOp",
                    int.class, int.class, String.class);
            if (opAllowMethod == null) {
                return false;
            }

            // 24 = OP_SYSTEM_ALERT_WINDOW
            Object result = opAllowMethod.invoke(appOpsMgr, 24, Binder.getCallingUid(),
                    AppContext2.getContext().getPackageName());
            int iResult = (Integer) result;

            // MODE_ALLOWED (0) or MODE_DEFAULT (3)
            boolean ret = iResult == 0 || iResult == 3;
            return ret;
        } catch (Exception ignore) {
        }
        return false;
    }

    private static boolean isFloatWindowValid()
    {
        InterProcessPreferences prefs = InterProcessPreferences.create(
                AppContext2.getContext(), "optimizer_control_center_utils");
        // The flag defaults to true when never written, so an absent value does not block the
        // control center.
        return prefs.getBoolean("PREF_KEY_IS_FLOAT_WINDOW_VALID", true);
    }

}

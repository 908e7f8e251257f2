package com.selrotor.booster;

/**
 * The apps the user picked for the control center's shortcuts: the music player its card drives,
 * the clock and the calculator. A choice with an empty package name means none was picked yet.
 * The picker runs in the main process and the control center in :work, so both go through the
 * cross-process preferences.
 */
public class ChosenAppPrefs {

    private static final String PREFS = "optimizer_control_center_chosen_apps";

    /** A media-button receiver: the player's package and the receiver's class. */
    public static class MusicPlayerChoice {
        public String packageName = "";
        public String appName = "";
        public String activityInfo = "";
    }

    public static class AlarmChoice {
        public String packageName = "";
        public String appName = "";
    }

    public static class CalculatorChoice {
        public String packageName = "";
        public String appName = "";
    }

    private static InterProcessPreferences prefs() {
        return InterProcessPreferences.create(AppContext2.getContext(), PREFS);
    }

    public static MusicPlayerChoice loadMusicPlayer() {
        MusicPlayerChoice choice = new MusicPlayerChoice();
        choice.packageName = prefs().getStringInterProcess("PREF_KEY_MUSIC_PACKAGE_NAME", "");
        choice.appName = prefs().getStringInterProcess("PREF_KEY_MUSIC_APP_NAME", "");
        choice.activityInfo = prefs().getStringInterProcess("PREF_KEY_MUSIC_RECEIVER", "");
        return choice;
    }

    public static void saveMusicPlayer(MusicPlayerChoice choice) {
        prefs().putStringInterProcess("PREF_KEY_MUSIC_PACKAGE_NAME", choice.packageName);
        prefs().putStringInterProcess("PREF_KEY_MUSIC_APP_NAME", choice.appName);
        prefs().putStringInterProcess("PREF_KEY_MUSIC_RECEIVER", choice.activityInfo);
    }

    public static AlarmChoice loadAlarm() {
        AlarmChoice choice = new AlarmChoice();
        choice.packageName = prefs().getStringInterProcess("PREF_KEY_ALARM_PACKAGE_NAME", "");
        choice.appName = prefs().getStringInterProcess("PREF_KEY_ALARM_APP_NAME", "");
        return choice;
    }

    public static void saveAlarm(AlarmChoice choice) {
        prefs().putStringInterProcess("PREF_KEY_ALARM_PACKAGE_NAME", choice.packageName);
        prefs().putStringInterProcess("PREF_KEY_ALARM_APP_NAME", choice.appName);
    }

    public static CalculatorChoice loadCalculator() {
        CalculatorChoice choice = new CalculatorChoice();
        choice.packageName = prefs().getStringInterProcess("PREF_KEY_CALCULATOR_PACKAGE_NAME", "");
        choice.appName = prefs().getStringInterProcess("PREF_KEY_CALCULATOR_APP_NAME", "");
        return choice;
    }

    public static void saveCalculator(CalculatorChoice choice) {
        prefs().putStringInterProcess("PREF_KEY_CALCULATOR_PACKAGE_NAME", choice.packageName);
        prefs().putStringInterProcess("PREF_KEY_CALCULATOR_APP_NAME", choice.appName);
    }
}

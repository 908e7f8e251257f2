package com.selrotor.booster;

import android.text.TextUtils;

/**
 * The app version a session ran with, stored as "versionName|versionCode|buildNumber".
 */
public class VersionInfo {
    public String versionName = "";
    public int versionCode;
    public String buildNumber = "";

    /**
     * Null for a missing or unreadable text.
     */
    public static VersionInfo parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String[] parts = text.split("\\|", -1);
        if (parts.length != 3) {
            return null;
        }
        VersionInfo info = new VersionInfo();
        info.versionName = parts[0];
        try {
            info.versionCode = Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            return null;
        }
        info.buildNumber = parts[2];
        return info;
    }

    @Override
    public String toString() {
        return versionName + "|" + versionCode + "|" + buildNumber;
    }
}

package com.selrotor.booster;

import android.text.TextUtils;

import com.avl.engine.AVLEngine;

/**
 * The virus database version as a number, so that a scan can record which database it used and
 * the security level can tell when the database changed since.
 */
public class VirusDbAutoUpdate {

    /** 0 when the engine cannot start or reports no version. */
    public static long getVirusDbVersion() {
        if (EngineHelper.initEngine() == 1001) {
            return 0L;
        }
        // The engine gives the version as digits (a date and time), e.g. "202401311530".
        String version = AVLEngine.GetVirusDatabaseVersion();
        if (TextUtils.isEmpty(version)) {
            return 0L;
        }
        try {
            return Long.parseLong(version.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}

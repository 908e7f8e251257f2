package com.selrotor.booster;

import android.content.Context;

import com.tormerio.device.clean.security.HSSecurityEngineInfo;

/**
 * About-section row with the virus database version, from the same engine answer as
 * LibmaxHeaderCard.
 */
public class LibmaxVersionCard extends LibmaxHeaderCard {

    @Override
    protected CharSequence getTitle(Context context) {
        return context.getString(R.string.settings_virus_database);
    }

    @Override
    protected String getVersion(HSSecurityEngineInfo info) {
        return info.getVirusLibVersion();
    }
}

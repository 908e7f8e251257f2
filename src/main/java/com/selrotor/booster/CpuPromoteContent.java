package com.selrotor.booster;

import android.content.Intent;

/**
 * Full-screen content entry keyed "CPUPromote". isValid reads the remote switch but always returns
 * false. showContent records the show time, increments a show counter in inter-process
 * preferences, and opens CpuPromoteActivity tagged with the origin "Recommend".
 */
public class CpuPromoteContent implements FullScreenContent {

    @Override
    public boolean isValid() {
        if (RemoteConfig.getBoolean(true, new String[]{"Application", "ContentRecommendRule",
                "Content", "CPUPromote", "Enable"})) {
            // The content is reported invalid whatever the config says.
        }
        Logger3.d("RR_CONTENT", "InternalCPUPromoteContent isValid():false enable is false");
        return false;
    }

    @Override
    public String getContentKey() {
        return "CPUPromote";
    }

    @Override
    public void showContent(BoosterBaseActivity host) {
        Logger3.d("RR_CONTENT", "InternalCPUPromoteContent showContentForMainBackLauncher");

        InterProcessPreferences preferences = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_cpu_promote");
        // Reads the counter with a default of 0 and adds 1, so the first show stores 1 and a
        // stored 2 becomes 3.
        preferences.putLong("PREF_KEY_LAST_SHOW_TIME", System.currentTimeMillis());
        preferences.putInt("PREF_KEY_SHOW_TIMES_ONE_DAY",
                preferences.getInt("PREF_KEY_SHOW_TIMES_ONE_DAY", 0) + 1);

        Intent intent = new Intent(host, CpuPromoteActivity.class);
        intent.putExtra("EXTRA_ORIGIN_NAME", "Recommend");
        host.startActivity(intent);
        // Passing 0 and 0 suppresses the transition animation for the page that opens.
        host.overridePendingTransition(0, 0);
    }
}

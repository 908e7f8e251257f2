package com.bridazo.test.main;

import android.content.Intent;
import android.os.Bundle;

import com.selrotor.booster.AppContext2;
import com.selrotor.booster.BaseBoosterActivity;
import com.selrotor.booster.HomeActivity;
import com.selrotor.booster.InterProcessPreferences;

/**
 * The launcher entry. It has no screen of its own: it opens HomeActivity, marked as started from
 * here so that HomeActivity counts the launch, and finishes. It also remembers whether the home
 * screen shortcut to it has been requested.
 */
public class EnterAppActivity extends BaseBoosterActivity {

    private static final String PREF_KEY_SHORTCUT_REQUESTED = "PREF_KEY_MAIN_LAUNCHER_SHORTCUT_REQUESTED";

    public static boolean hasRequestedShortcut() {
        return InterProcessPreferences.create(AppContext2.getContext(), "optimizer_main")
                .getBoolean(PREF_KEY_SHORTCUT_REQUESTED, false);
    }

    public static void setShortcutRequested() {
        InterProcessPreferences.create(AppContext2.getContext(), "optimizer_main")
                .putBoolean(PREF_KEY_SHORTCUT_REQUESTED, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra(HomeActivity.EXTRA_STARTED_FROM_ENTER_ACTIVITY, true);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }
}

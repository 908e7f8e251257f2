package com.selrotor.booster;

import android.content.Intent;
import android.os.Bundle;

/**
 * The memory boost's entrance. Memory that still counts as freshly cleaned in this session is not
 * cleaned again: the done page opens at once. Otherwise the boost opens, in the style the remote
 * config picks: the one-screen circle (EasyBoostActivity) or scan then boost
 * (NormalBoostActivity).
 */
public class MemoryBoostEntryActivity extends BoosterBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MemoryBoostProvider.isMemoryCleanValidInCurrentSession()) {
            PromoteUtil.startPromoteActivity(this, "MemoryBoost", getString(R.string.x4), getString(R.string.a0o), getString(R.string.memory_boost_already_optimized));
        } else {
            Class<?> boost = RemoteConfig.getBoolean(false, "Application", "Modules", "MemoryBoost", "EasyStyle")
                    ? EasyBoostActivity.class : NormalBoostActivity.class;
            startActivity(new Intent(this, boost));
            overridePendingTransition(0, 0);
        }
        finish();
    }
}

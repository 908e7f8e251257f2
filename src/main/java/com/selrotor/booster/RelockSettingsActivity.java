package com.selrotor.booster;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.RadioGroup;

/**
 * Chooses when an unlocked app locks again: every time it opens, after the screen turns off, or
 * after the user leaves it. Opened from the lock list or from a lock page, so it asks for the
 * password like the lock list.
 */
public class RelockSettingsActivity extends SafeBoxLockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.relock_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.b_a));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.relock_title);
        }
        RadioGroup modes = (RadioGroup) findViewById(R.id.relock_modes);
        switch (LockSettings.getRelockMode()) {
            case 1:
                modes.check(R.id.relock_after_screen_off);
                break;
            case 2:
                modes.check(R.id.relock_after_app_close);
                break;
            default:
                modes.check(R.id.relock_every_time);
                break;
        }
        modes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int mode = 0;
                if (checkedId == R.id.relock_after_screen_off) {
                    mode = 1;
                } else if (checkedId == R.id.relock_after_app_close) {
                    mode = 2;
                }
                LockSettings.setRelockMode(mode);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

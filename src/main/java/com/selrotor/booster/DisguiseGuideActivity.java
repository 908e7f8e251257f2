package com.selrotor.booster;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Introduces the fake crash screen and turns it on. Opened from a lock page for one app, it covers
 * that app at once; opened from the lock list, it goes on to the choice of apps.
 */
public class DisguiseGuideActivity extends BoosterBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_lock_message);
        setSupportActionBar((Toolbar) findViewById(R.id.b_a));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.disguise_guide_title);
        }
        ((TextView) findViewById(R.id.message_text)).setText(R.string.disguise_guide_text);
        final String packageName = getIntent().getStringExtra("INTENT_EXTRA_DISGUISE_GUIDE_APP_PACKAGE_NAME");
        Button button = (Button) findViewById(R.id.message_button);
        button.setText(R.string.disguise_guide_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LockSettings.setDisguiseEnabled(true);
                if (!TextUtils.isEmpty(packageName)) {
                    LockSettings.addDisguisedApp(packageName);
                    Toast.makeText(getApplicationContext(), R.string.pz, Toast.LENGTH_LONG).show();
                } else {
                    startActivity(new Intent(DisguiseGuideActivity.this, DisguiseLockActivity.class));
                }
                finish();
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

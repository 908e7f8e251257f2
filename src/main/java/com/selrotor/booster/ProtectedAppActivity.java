package com.selrotor.booster;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shown after an unlock when the user asked for it: tells which app App Lock has just let them
 * into.
 */
public class ProtectedAppActivity extends BoosterBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_lock_message);
        setSupportActionBar((Toolbar) findViewById(R.id.b_a));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.c7);
        }
        String packageName = getIntent().getStringExtra("INTENT_EXTRA_KEY_PROTECTED_APP_PACKAGE_NAME");
        CharSequence label = packageName;
        try {
            label = getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            // The package name stands in for a missing label.
        }
        ((TextView) findViewById(R.id.message_text)).setText(getString(R.string.protected_app_text, label));
        Button button = (Button) findViewById(R.id.message_button);
        button.setText(R.string.a0h);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

package com.selrotor.booster;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Explains what app lock does, opened from the header of the lock list.
 */
public class AppLockIntroActivity extends BoosterBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_lock_message);
        setSupportActionBar((Toolbar) findViewById(R.id.b_a));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.lock_intro_title);
        }
        ((TextView) findViewById(R.id.message_text)).setText(R.string.lock_intro_text);
        Button button = (Button) findViewById(R.id.message_button);
        button.setText(R.string.a0h);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

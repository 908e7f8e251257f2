/*
 * Start screen for safe browsing. It logs a view event and offers one button. That button marks
 * browsing as started, opens BrowserActivity, finishes this screen, adds a shortcut and logs the
 * click.
 */
package com.selrotor.booster;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class SafeBrowsingStartActivity extends BoosterBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dx);
        getWindow().setBackgroundDrawable(null);
        EventLogger.logEvent("SafeBrowsing_StartPage_Viewed");
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        toolbar.setTitleTextColor(getResources().getColor(R.color.qm));
        toolbar.setTitle(R.string.a72);
        toolbar.setNavigationIcon(R.mipmap.r);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.b5f).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Called before the browser is launched, so whatever this records is already in
                // place when BrowserActivity starts.
                SafeBrowsingUtils.setBrowsingStarted();
                Intent intent = new Intent(SafeBrowsingStartActivity.this, BrowserActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a browser instance already in the task instead
                // of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(Intent.ACTION_MAIN);
                startActivity(intent);
                finish();
                SafeBrowsingUtils.addShortcut(AppContext2.getContext(), false);
                EventLogger.logEvent("SafeBrowsing_StartPage_BtnStart_Clicked");
            }
        });
    }

    /**
     * This override only sets the status bar color from a color resource.
     */
    @Override
    protected void applyToolbarColor() {
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.l9));
    }
}

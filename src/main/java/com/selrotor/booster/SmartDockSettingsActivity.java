/*
 * Shows the smart dock settings screen: a toolbar with a tinted back arrow, and a list holding one
 * section with the popup and notification bar switch rows. onCreate sets up the toolbar once.
 * onStart builds a new adapter every time the screen becomes visible, so each switch is rebound
 * from the current preferences.
 */
package com.selrotor.booster;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SmartDockSettingsActivity extends BaseBoosterActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dp);

        AdEvents.flushEvents();

        Toolbar toolbar = findViewById(R.id.b_a);

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.qm));
        toolbar.setTitle(getString(R.string.ad6));
        // The back arrow is a vector drawable. SRC_ATOP tints it with the same color as the title.
        Drawable drawable = VectorDrawableCompat.create(getResources(), R.drawable.ir, null);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.qm), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the navigation icon just finishes the activity, which matches the back
                // key.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list is rebuilt on each start, so returning to the screen shows switch states
        // changed elsewhere, such as through the notification's close button.
        setUpSettingsList();
    }

    private void setUpSettingsList() {
        List<SettingsItem> items = new ArrayList<>();

        // One section under this title: the popup row is added first, so it appears above the
        // notification bar row.
        SettingsItem settingItem0 = new SettingsItem(R.string.acv);
        settingItem0.addFactory(new PopupSettingItem());
        settingItem0.addFactory(new NotificationBarSettingItem());

        items.add(settingItem0);

        CardContext adapter = new CardContext(this, items);

        RecyclerView rvLanguage = findViewById(R.id.b1q);
        rvLanguage.setLayoutManager(new LinearLayoutManager(this));
        rvLanguage.setAdapter(adapter);
    }
}

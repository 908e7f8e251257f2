package com.selrotor.booster;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the fake crash screen: the switch, and which locked apps it covers.
 */
public class DisguiseLockActivity extends SafeBoxLockActivity {

    private final List<String> packages = new ArrayList<>();
    private ListView appList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disguise_lock);
        setSupportActionBar((Toolbar) findViewById(R.id.b_a));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.disguise_guide_title);
        }
        SwitchCompat disguiseSwitch = (SwitchCompat) findViewById(R.id.disguise_switch);
        disguiseSwitch.setChecked(LockSettings.isDisguiseEnabled());
        disguiseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LockSettings.setDisguiseEnabled(isChecked);
                appList.setEnabled(isChecked);
            }
        });

        appList = (ListView) findViewById(R.id.disguise_apps);
        appList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        List<String> labels = new ArrayList<>();
        PackageManager packageManager = getPackageManager();
        for (String packageName : LockSettings.getLockedPackages()) {
            try {
                ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                labels.add(String.valueOf(packageManager.getApplicationLabel(info)));
                packages.add(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // An app uninstalled since it was locked is left out.
            }
        }
        appList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        for (int i = 0; i < packages.size(); i++) {
            appList.setItemChecked(i, LockSettings.isAppDisguised(packages.get(i)));
        }
        appList.setEnabled(disguiseSwitch.isChecked());
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (appList.isItemChecked(position)) {
                    LockSettings.addDisguisedApp(packages.get(position));
                } else {
                    LockSettings.removeDisguisedApp(packages.get(position));
                }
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

package com.selrotor.booster;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the apps the user chose to stop, one row each, and after a short look hands them on to
 * CpuCoolerAnimActivity, which stops them while the CPU cools.
 */
public class CpuAppListActivity extends BoosterBaseActivity {
    /** Long enough to read the list before the cooling starts. */
    private static final long SHOW_MILLIS = 1200;

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cpu_app_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        toolbar.setTitle(getString(R.string.m5));
        setSupportActionBar(toolbar);

        final ArrayList<String> packages = getIntent().getStringArrayListExtra("EXTRA_KEY_SELECTED_APP_LIST");
        LinearLayout list = (LinearLayout) findViewById(R.id.cpu_app_list);
        PackageManager packageManager = getPackageManager();
        int iconSize = getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        for (String packageName : packages) {
            LinearLayout row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            ImageView icon = new ImageView(this);
            row.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            AppIconLoader.createRequest(this).load(packageName).into(icon);
            TextView name = new TextView(this);
            name.setText(label(packageManager, packageName));
            row.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            list.addView(row);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(CpuAppListActivity.this, CpuCoolerAnimActivity.class);
                intent.putStringArrayListExtra("EXTRA_KEY_SELECTED_APP_LIST", packages);
                startActivity(intent);
                overridePendingTransition(R.anim.a9, R.anim.a9);
                finish();
            }
        }, SHOW_MILLIS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    private static CharSequence label(PackageManager packageManager, String packageName) {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return info.loadLabel(packageManager);
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}

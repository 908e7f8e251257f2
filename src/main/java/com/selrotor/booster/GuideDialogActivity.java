/*
 * Shows a dialog that cannot be cancelled, in a translucent window that can appear over the lock
 * screen, with two buttons. One button turns the notification toggle setting off and the other
 * only closes. Both dismiss the dialog and finish the activity with no transition animation.
 */
package com.selrotor.booster;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class GuideDialogActivity extends BaseBoosterActivity {
    @Override
    protected int getThemeRes() {
        return R.style.pu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // FLAG_SHOW_WHEN_LOCKED lets the dialog appear above the keyguard without unlocking.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        StatusBarUtils.setTranslucentStatusBar(this);

        View customView = LayoutInflater.from(this).inflate(R.layout.lh, null);
        customView.findViewById(R.id.baq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores false for the toggle switch setting, the same setting
                // NotificationToggleManager observes and reads to enable or disable itself.
                AppSettingsPrefs.setNotificationToggleSwitch(GuideDialogActivity.this, false);
                dismissDialog();
                finish();
                // Passing 0, 0 removes the exit animation, so the screen disappears together with
                // the dialog.
                overridePendingTransition(0, 0);
            }
        });

        customView.findViewById(R.id.ajb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                finish();
                overridePendingTransition(0, 0);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(customView);
        // The dialog cannot be cancelled and onBackPressed does nothing, so only the two buttons
        // can close this screen.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        showDialog(dialog);
        AdEvents.flushEvents();
    }

    @Override
    public void onBackPressed() {
        // 禁用返回键
    }
}

/*
 * Storage permission screen for the junk feature, asking for read and write external storage
 * access and reporting back through PermissionGuideManager. The flashing button requests the
 * permission while a rationale is due or no request was recorded under key 1004; otherwise it
 * opens the app details settings. It has no caller text and no close view, and success is judged
 * by PermissionHelper.hasStoragePermission.
 */
package com.selrotor.booster;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.bridazo.test.view.FlashButton;

public class StoragePermissionActivity extends BoosterBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dy);
        ((FlashButton) findViewById(R.id.di)).setRepeatCount((4));
        ((FlashButton) findViewById(R.id.di)).startFlash();
        (findViewById(R.id.di)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("StoragePermission_Alert_Clicked", "func", "junk");
                // Both request branches hide the same view and record the request before any
                // result arrives, so a later tap with no rationale falls through to settings.
                if (PermissionCompat.shouldShowRationale(StoragePermissionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    findViewById(R.id.aum).setVisibility(View.GONE);
                    PermissionCompat.requestPermissions(StoragePermissionActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    PermissionHelper.markPermissionRequested(1004);
                } else if (!PermissionHelper.isRequestedBefore(1004)) {
                    findViewById(R.id.aum).setVisibility(View.GONE);
                    PermissionCompat.requestPermissions(StoragePermissionActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    PermissionHelper.markPermissionRequested(1004);
                } else {
                    // Finishes before launching settings; an exception there is printed and the
                    // pending activity is still finished.
                    finish();
                    try {
                        String settingsPkg = "com.android.settings";
                        LockSettings.prepareSettingsLaunch(settingsPkg);
                        NotificationManagerHelper.getInstance().showToast(AppContextHolder.getContext(),
                                                                          1004);
                        Intent i = new Intent();
                        i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        i.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(i);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    finishPendingActivity();
                }
            }
        });
        EventLogger.logEvent("StoragePermission_Alert_Viewed", "func", "junk");
    }

    @Override
    public void onBackPressed() {
        // super already finishes the activity; the extra calls also close the pending activity.
        super.onBackPressed();
        finish();
        finishPendingActivity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case 0:
            // A grant returns the user to the waiting activity; denial or any other request code
            // finishes it.
            if (PermissionHelper.hasStoragePermission(this)) {
                EventLogger.logEvent("StoragePermission_Grant_Success", "func", "junk");
                finish();
                PermissionGuideManager.getInstance().returnToPendingActivity();
            } else {
                finish();
                finishPendingActivity();
            }
            break;
        default:
            finish();
            finishPendingActivity();
            break;
        }
    }

    @Override
    protected int getThemeRes() {
        return R.style.lp;
    }

    private void finishPendingActivity() {
        // A zero-delay post, so the pending activity finishes after this callback returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PermissionGuideManager.getInstance().finishPendingActivity();
            }
        }, 0L);
    }
}

/*
 * Asks for external storage read and write access for a feature named by the caller, then reports
 * the outcome back through PermissionGuideManager. The title and description come from intent
 * extras, and the title also picks the feature tag logged with every event. A flashing button
 * either shows the system permission dialog or, when a request was already made and no rationale
 * is due, sends the user to the app's details settings. Success returns to the pending activity,
 * while denial, the close view and back finish it.
 */
package com.selrotor.booster;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.bridazo.test.view.FlashButton;

public class PermissionRequestActivity extends BoosterBaseActivity {

   private String featureName;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.dz);
      // Each text is set in its own try, so a failure on the title still lets the description
      // load.
      try {
         String title = getIntent().getStringExtra("INTENT_EXTRA_PERMISSION_REQUEST_TITLE");
         // A null or unmatched title leaves featureName as an empty string rather than null.
         resolveFeatureName(title);
         ((TextView) findViewById(R.id.a6n)).setText(title);
      } catch (Exception e) {
         ThrowableExtension.printStackTrace(e);
      }

      try {
         String description = getIntent().getStringExtra("INTENT_EXTRA_PERMISSION_REQUEST_DESCRIPTION");
         ((TextView) findViewById(R.id.a6l)).setText(description);
      } catch (Exception e) {
         ThrowableExtension.printStackTrace(e);
      }

      FlashButton flashButton = (FlashButton) findViewById(R.id.a8d);
      flashButton.setRepeatCount((5));
      flashButton.startFlash();
      flashButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            EventLogger.logEvent("StoragePermission_Alert_Clicked", "func", featureName);
            // A pending rationale or a first request (tracked under key 1004) shows the system
            // dialog with request code 0. A prior request with no rationale, the usual sign that
            // the system dialog will not appear again, leads to the settings branch.
            if (PermissionCompat.shouldShowRationale(PermissionRequestActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
               findViewById(R.id.aum).setVisibility(View.GONE);
               PermissionCompat.requestPermissions(PermissionRequestActivity.this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
                     Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
               PermissionHelper.markPermissionRequested(1004);
            } else if (!PermissionHelper.isRequestedBefore(1004)) {
               findViewById(R.id.aum).setVisibility(View.GONE);
               PermissionCompat.requestPermissions(PermissionRequestActivity.this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
                     Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
               PermissionHelper.markPermissionRequested(1004);
            } else {
               // Finishes first, then opens the app details page for this package; a failure in
               // that launch is printed and the pending activity is still closed.
               finish();
               try {
                  String settingsPkg = "com.android.settings";
                  LockSettings.prepareSettingsLaunch(settingsPkg);
                  NotificationManagerHelper.getInstance().showToast(AppContextHolder.getContext(), 1004);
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

      ((AppCompatImageView) findViewById(R.id.tl)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            finish();
            finishPendingActivity();
         }
      });

      EventLogger.logEvent("StoragePermission_Alert_Viewed", "func", featureName);
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      switch (requestCode) {
         case 0:
            // Success is judged by a fresh check of the write permission, not by grantResults, so
            // a grant made elsewhere also counts.
            if (PermissionCompat.checkSelfPermission(PermissionRequestActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
               EventLogger.logEvent("StoragePermission_Grant_Success", "func", featureName);
               finish();
               PermissionGuideManager.getInstance().returnToPendingActivity();
            } else {
               finish();
               finishPendingActivity();
            }
            break;
         // Any other request code is treated like a denial.
         default:
            finish();
            finishPendingActivity();
            break;
      }
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
      finish();
      finishPendingActivity();
   }

   @Override
   protected int getThemeRes() {
      return R.style.lp;
   }
   private void finishPendingActivity() {
      // Posting with zero delay runs the call after the current callback returns, so this
      // activity's own finish is handled first.
      new Handler().postDelayed(new Runnable() {
         @Override
         public void run() {
            PermissionGuideManager.getInstance().finishPendingActivity();
         }
      }, 0L);
   }

   private void resolveFeatureName(String title) {
      // Compares the title against localized strings, so the feature tag depends on the caller
      // passing exactly one of these resource texts.
      if (getString(R.string.ia).equals(title)) {
         featureName = "bigfile";
      } else if (getString(R.string.og).equals(title)) {
         featureName = "duplicatephotos";
      } else if (getString(R.string.ii).equals(title)) {
         featureName = "whatsapp";
      } else if (getString(R.string.d2).equals(title)) {
         featureName = "appmanager";
      } else if (getString(R.string.pl).equals(title)) {
         featureName = "filescan";
      } else {
         featureName = "";
      }
   }
}

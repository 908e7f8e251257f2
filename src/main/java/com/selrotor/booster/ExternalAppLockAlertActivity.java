/*
 * Hosts an app lock alert dialog for an app named by intent extras, over a translucent status bar.
 * The activity serves only as the dialog's host and finishes when the dialog is dismissed, when
 * either dialog button is pressed and in onStop. The inner dialog reads the label, package name,
 * description and placement that onCreate copies from the intent, so those fields must be set
 * before the dialog is shown. The positive button opens HomeActivity on its app lock function for
 * that app and logs a click event built from the placement name.
 */
package com.selrotor.booster;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ExternalAppLockAlertActivity extends BaseBoosterActivity {
    /**
     * The four fields come from intent extras in onCreate and stay null when an extra is missing.
     * A null placement then appears in the event as "null_AppLockExternal".
     */
    private String appLabel;
    private String appPackageName;
    private String appDescription;
    private String placementName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger3.log("EXTERNAL_RR_CONTENT", "ExternalAppLockAlertActivity onCreate()");

        appLabel = getIntent().getStringExtra("INTENT_EXTRA_APP_LABEL");
        appPackageName = getIntent().getStringExtra("INTENT_EXTRA_APP_PACKAGE_NAME");
        appDescription = getIntent().getStringExtra("INTENT_EXTRA_APP_DESC");
        placementName = getIntent().getStringExtra("INTENT_EXTRA_PLACEMENT_NAME");

        StatusBarUtils.setTranslucentStatusBar(this);
        AppLockAlertDialog appLockAlertDialog = new AppLockAlertDialog(this);
        // Closing the dialog in any way, including the back key, ends the activity through this
        // listener.
        appLockAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger3.log("EXTERNAL_RR_CONTENT", "ExternalAppLockAlertActivity onCreate() onDismiss()");
                finish();
            }
        });

        showDialog(appLockAlertDialog);
    }

    @Override
    protected void onStop() {
        super.onStop();

        Logger3.log("EXTERNAL_RR_CONTENT", "ExternalAppLockAlertActivity onStop()");

        // Finishing on stop means that once the screen is covered or left, it is gone rather than
        // waiting in the back stack.
        finish();
    }

    @Override
    protected int getThemeRes() {
        return R.style.lp;
    }

    /**
     * An inner, non-static class, so it reads the outer activity's fields and calls its finish()
     * and startActivity().
     */
    class AppLockAlertDialog extends AlertDialog {

        AppLockAlertDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Taps outside the dialog no longer close it, so it closes only through its buttons or
            // cancellation.
            setCanceledOnTouchOutside(false);
            setContentView(R.layout.ed);

            AdEvents.flushEvents();

            findViewById(R.id.tj).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss() also triggers the activity's dismiss listener, which calls
                    // finish() as well.
                    dismiss();
                    finish();
                    Logger3.log("EXTERNAL_RR_CONTENT", "ExternalAppLockAlertActivity ExternalAppLockAlert onCreate() closeButton has been clicked.");
                }
            });
            ((ImageView) findViewById(R.id.a_q)).setImageResource(R.drawable.zu);
            ((ImageView) findViewById(R.id.a2w)).setImageDrawable(AppIconLoader2.loadAppIcon(appPackageName));
            ((TextView) findViewById(R.id.xs)).setText(
                    getResources().getString(R.string.oz, appLabel));
            ((TextView) findViewById(R.id.xt)).setText(appDescription);
            Button positiveButton = (Button) findViewById(R.id.sh);
            // Both the title text (R.string.oz formatted with the app label) and this button text
            // are resolved from resources at creation.
            positiveButton.setText(getResources().getString(R.string.a0h));
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger3.log("EXTERNAL_RR_CONTENT", "ExternalAppLockAlertActivity ExternalAppLockAlert onCreate() positiveButton has been clicked.");
                    final Context appContext = AppContext2.getContext();
                    // The extras tell HomeActivity to jump to app lock for this package and label.
                    // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity in the task.
                    Intent intent = new Intent(appContext, HomeActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                            .putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_APP_LOCK")
                            .putExtra("EXTRA_PACKAGE_NAME", appPackageName)
                            .putExtra("EXTRA_APP_LABEL", appLabel);
                    startActivity(intent);
                    dismiss();
                    finish();
                    ExternalAlert.clickAlert();
                    // With placement "Home", the values logged are "Home_AppLockExternal" and
                    // "Home_AppLockExternal_Alert".
                    EventLogger.logEvent("External_Content_Clicked",
                            "Placement_Content", placementName + "_AppLockExternal",
                            "Placement_Content_Controller", placementName + "_AppLockExternal_Alert");
                }
            });
        }
    }
}

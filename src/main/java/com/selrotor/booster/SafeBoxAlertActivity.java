/*
 * Shows a dialog over a translucent status bar and finishes the activity as soon as the dialog
 * goes away or the activity stops. The inner dialog inflates its layout, flushes pending ad events
 * and wires up two views. One view dismisses the dialog and finishes the activity. The other opens
 * HomeActivity with extras naming the safe box and logs a click. finishWithTransition is the only
 * exit path, so every close plays the same R.anim.a9 animation.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

public class SafeBoxAlertActivity extends BaseBoosterActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTranslucentStatusBar(this);
        SafeBoxAlertDialog alertDialog = new SafeBoxAlertDialog(this);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // finishWithTransition finishes this activity with the R.anim.a9 transition.
                finishWithTransition();
            }
        });
        showDialog(alertDialog);
        // Applies a fade-in/fade-out pair to this activity's opening transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing in onStop keeps the activity from staying in the back stack once the user
        // leaves it, for example by pressing Home.
        finishWithTransition();
    }

    private void finishWithTransition() {
        finish();
        // overridePendingTransition has to come right after finish() to replace that finish's exit
        // animation.
        overridePendingTransition(R.anim.a9, R.anim.a9);
    }

    @Override
    protected int getThemeRes() {
        return R.style.lp;
    }

    class SafeBoxAlertDialog extends AlertDialog {

        protected SafeBoxAlertDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.eh);

            AdEvents.flushEvents();

            findViewById(R.id.d9).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing also fires the onDismiss listener, which finishes the activity as
                    // well, so finish is reached twice on this path.
                    dismiss();
                    finishWithTransition();
                }
            });

            findViewById(R.id.ct).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mainIntent = new Intent(AppContextHolder.getContext(), HomeActivity.class);
                    // CLEAR_TOP removes any activities above an existing HomeActivity in its task.
                    // The dialog is not dismissed here: once HomeActivity covers this screen,
                    // onStop finishes it.
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mainIntent.putExtra("EXTRA_ORIGIN_NAME", "ExternalAlert");
                    // The two extras tag the origin as an external alert and name the safe box as
                    // the function to jump to.
                    mainIntent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_SAFE_BOX");
                    SafeBoxAlertActivity.this.startActivity(mainIntent);
                    EventLogger.logEvent("External_Content_Clicked", "Placement_Content", "AppBackToLauncher_SafeBox");
                }
            });
        }
    }
}

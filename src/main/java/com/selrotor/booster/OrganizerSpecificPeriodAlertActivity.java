/*
 * Hosts a dialog that invites the user to the notification organizer. onCreate shows the dialog,
 * and the dialog's close and confirm views call the listener set up in showAlertDialog. Confirm
 * logs the click and opens HomeActivity with extras that point to the organizer. Cancel, confirm
 * and any dismissal all end the activity, and onDestroy dismisses the dialog if it is still open.
 */
package com.selrotor.booster;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class OrganizerSpecificPeriodAlertActivity extends BaseBoosterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAlertDialog();
    }

    private void showAlertDialog() {
        // Used only in logged names and extras; if the extra is missing, string concatenation
        // writes "null" into them.
        final String placementName = getIntent().getStringExtra("EXTRA_PLACEMENT_NAME");
        OrganizerAlertDialog dialog = new OrganizerAlertDialog(this);
        // The listener is attached after the dialog is shown, so the dialog's click handlers check
        // it for null.
        showDialog(dialog);
        dialog.setListener(new OrganizerAlertDialog.ActionListener() {
            @Override
            public void onCancel() {
                dismissDialog();
                finish();
                overridePendingTransition(R.anim.a9, R.anim.a9);
            }

            @Override
            public void onConfirm() {
                dismissDialog();
                ExternalAlert.clickAlert();

                EventLogger.logEvent("External_Content_Clicked",
                        "Placement_Content", placementName + "_" + "NotificationOrganizerSpecificPeriodOrganizer",
                        "Placement_Content_Controller", placementName + "_" + "NotificationOrganizerSpecificPeriodOrganizer" + "_Alert");

                // These extras repeat the function, origin and push-name values set on the
                // notification posted by NotificationOrganizerSpecificPeriodContent, so both paths
                // lead to the same function.
                Intent intent = new Intent(AppContext2.getContext(), HomeActivity.class);
                int intentFlag = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION;
                intent.addFlags(intentFlag);
                intent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_ORGANIZER_SPECIFIC_PERIOD");
                intent.putExtra("EXTRA_ORIGIN_NAME", "ExternalPush");
                intent.putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", placementName + "_" + "NotificationOrganizerSpecificPeriodOrganizer");
                AppContext2.getContext().startActivity(intent);
                finish();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Finishing here covers dismissals that bypass the buttons, such as the back key.
                finish();
                overridePendingTransition(R.anim.a9, R.anim.a9);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }

    @Override
    protected int getThemeRes() {
        return R.style.lp;
    }

    /**
     * Builds its views in onCreate, which runs only when the dialog is shown; both buttons forward
     * to the listener if one is set.
     */
    static class OrganizerAlertDialog extends AlertDialog {
        private ActionListener listener;

        private OrganizerAlertDialog(Context context) {
            super(context);
        }

        private void setListener(ActionListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Outside touches are ignored, so the dialog closes only through its buttons, the back
            // key or a dismissal by the host.
            setCanceledOnTouchOutside(false);
            setContentView(R.layout.ha);
            AdEvents.flushEvents();

            findViewById(R.id.tj).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
            findViewById(R.id.un).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
        }

        interface ActionListener {
            void onCancel();

            void onConfirm();
        }
    }
}

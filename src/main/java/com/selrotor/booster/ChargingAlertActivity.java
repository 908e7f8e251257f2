/*
 * Shows a full-screen prompt that offers to turn on the smart charging switch, drawn over a
 * translucent status bar. onCreate inflates the prompt layout, wraps it in an AlertDialog that
 * cannot be cancelled, and wires two buttons. The first button enables the switch and logs a
 * click. The second button only closes the prompt. Both buttons dismiss the dialog and then finish
 * the activity.
 */
package com.selrotor.booster;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public class ChargingAlertActivity extends BaseBoosterActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtils.setTranslucentStatusBar(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        // The layout is inflated with no parent because setView on the builder supplies its
        // container.
        final View contentView = inflater.inflate(R.layout.qh, null);

        AdEvents.flushEvents();

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(contentView);
        final Dialog dialogParam = dialog.create();
        dialogParam.setCancelable(false);
        showDialog(dialogParam);
        (contentView.findViewById(R.id.un)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View param2View) {
                // The switch is set before the dialog goes away, and dismissal comes before finish
                // so the dialog window does not outlive the activity.
                AppSettingsPrefs.setSmartChargingSwitch(ChargingAlertActivity.this, true, 2);
                dialogParam.dismiss();
                ChargingAlertActivity.this.finish();
                EventLogger.logEvent("ChargingAlert_Clicked");
            }
        });
        (contentView.findViewById(R.id.tj)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View param2View) {
                dialogParam.dismiss();
                ChargingAlertActivity.this.finish();
            }
        });
        EventLogger.logEvent("ChargingAlert_Viewed");
    }

    /**
     * Left empty so the back key cannot close the prompt; together with setCancelable(false), one
     * of the two buttons is the only exit.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations makes the activity vanish with no exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected int getThemeRes() {
        return R.style.p8;
    }
}

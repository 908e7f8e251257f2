/*
 * Shows a one-off alert dialog on top of this activity, using the placement name passed in the
 * intent extra. The action button logs a click and opens the home screen straight to the WiFi
 * speed test. Any dismissal finishes the activity, and so does onStop, so the host never stays in
 * the background.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class PlacementActivity3 extends BaseBoosterActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra may be absent, and then the name is null; string concatenation turns it into
        // "null" inside the logged labels and the origin extra.
        String placementName = getIntent().getStringExtra("EXTRA_PLACEMENT_NAME");

        PlacementDialog dialog = new PlacementDialog(this, placementName);
        showDialog(dialog);
        // Both dialog buttons end in dismiss(), so this listener is the one place that closes the
        // host activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
                overridePendingTransition(R.anim.a9, R.anim.a9);
            }
        });
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means that leaving the screen, for example with Home, discards the
        // alert instead of showing it again later.
        finish();
        overridePendingTransition(R.anim.a9, R.anim.a9);
    }

    @Override
    protected int getThemeRes() {
        return R.style.lp;
    }


    /**
     * Non-static inner class, so it can call getString and startActivity on the enclosing
     * activity.
     */
    class PlacementDialog extends AlertDialog {
        private String placementName;

        public PlacementDialog(Context context, String placementName) {
            super(context);
            this.placementName = placementName;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // A tap outside the dialog does not close it.
            setCanceledOnTouchOutside(false);
            setContentView(R.layout.hh);

            AdEvents.flushEvents();

            TextView viewText = (TextView) findViewById(R.id.xs);
            viewText.setText(PlacementActivity3.this.getString(R.string.aj3));

            // This control only dismisses, which finishes the activity through the listener
            // without logging a click.
            findViewById(R.id.tj).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            Button btn = (Button) findViewById(R.id.np);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    ExternalAlert.clickAlert();
                    EventLogger.logEvent("External_Content_Clicked", "Placement_Content", placementName + "_WiFiExternalWiFiSpeedTest",
                            "Placement_Content_Controller", placementName + "_WiFiExternalWiFiSpeedTestAlert");
                    // The intent targets HomeActivity with CLEAR_TOP and SINGLE_TOP, so an
                    // existing instance in the task is reused and gets the jump-to extra. NEW_TASK
                    // is needed because the intent is built from the application context.
                    Intent boosterIntent = new Intent(AppContext2.getAppContext(), HomeActivity.class);
                    boosterIntent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_WIFI_SPEED_TEST");
                    boosterIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    boosterIntent.putExtra("EXTRA_ORIGIN_NAME", "ExternalPush");
                    boosterIntent.putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", placementName + "_WiFiExternalWiFiSpeedTest");
                    PlacementActivity3.this.startActivity(boosterIntent);
                }
            });
        }
    }
}

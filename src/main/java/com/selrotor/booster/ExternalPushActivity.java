package com.selrotor.booster;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * The Wi-Fi boost reminder shown as an alert outside the app: a dialog saying the Wi-Fi can be
 * faster, whose button opens the Wi-Fi boost. It lives only while the dialog shows.
 */
public class ExternalPushActivity extends BaseBoosterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WifiBoostDialog dialog = new WifiBoostDialog(this, getIntent().getStringExtra("EXTRA_PLACEMENT_NAME"));
        showDialog(dialog);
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
        // An alert left behind other apps would pop up again later, out of context.
        finish();
        overridePendingTransition(R.anim.a9, R.anim.a9);
    }

    @Override
    protected int getThemeRes() {
        return R.style.lp;
    }

    class WifiBoostDialog extends AlertDialog {
        private final String placementName;

        WifiBoostDialog(Context context, String placementName) {
            super(context);
            this.placementName = placementName;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setCanceledOnTouchOutside(false);
            setContentView(R.layout.hh);
            ((TextView) findViewById(R.id.xs)).setText(R.string.aix);
            findViewById(R.id.tj).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            Button button = (Button) findViewById(R.id.np);
            button.setText(R.string.aiq);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    ExternalAlert.clickAlert();
                    EventLogger.logEvent("External_Content_Clicked", "Placement_Content", placementName + "_WiFiExternalWiFiBoost",
                            "Placement_Content_Controller", placementName + "_WiFiExternalWiFiBoost_Alert");
                    Intent intent = new Intent(AppContext2.getContext(), HomeActivity.class);
                    intent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_WIFI_BOOST");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("EXTRA_ORIGIN_NAME", "ExternalPush");
                    intent.putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", placementName + "_WiFiExternalWiFiBoost");
                    ExternalPushActivity.this.startActivity(intent);
                }
            });
        }
    }
}

package com.selrotor.booster;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * The alert form of the security reminder (SecurityExternalContent): how many days since the last
 * scan, and a button that opens the scan. It lives only as long as its dialog.
 */
public class PlacementActivity2 extends BaseBoosterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String placementName = getIntent().getStringExtra("EXTRA_PLACEMENT_NAME");
        SecurityAlertDialog dialog = new SecurityAlertDialog(this, placementName);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The alert is not shown again when the user comes back to it.
        finish();
    }

    @Override
    protected int getThemeRes() {
        return R.style.lp;
    }

    private class SecurityAlertDialog extends AlertDialog {
        private final String placementName;

        SecurityAlertDialog(Context context, String placementName) {
            super(context);
            this.placementName = placementName;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setCanceledOnTouchOutside(false);
            setContentView(R.layout.hh);
            long lastScan = SecurityPrefs.getLastScanTime(AppContextHolder.getContext());
            int days = lastScan > 0 ? TimeUtils.getDaysSince(lastScan) : 3;
            ((TextView) findViewById(R.id.xs)).setText(getString(R.string.pb, days));
            findViewById(R.id.tj).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            Button scan = (Button) findViewById(R.id.np);
            scan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    ExternalAlert.clickAlert();
                    EventLogger.logEvent("External_Content_Clicked", "Placement_Content", placementName + "_SecurityExternalSecurity",
                            "Placement_Content_Controller", placementName + "_SecurityExternalSecurityAlert");
                    Intent intent = new Intent(AppContext2.getAppContext(), HomeActivity.class);
                    intent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_SECURITY");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("EXTRA_ORIGIN_NAME", "ExternalPush");
                    intent.putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", placementName + "_SecurityExternalSecurity");
                    startActivity(intent);
                }
            });
        }
    }
}

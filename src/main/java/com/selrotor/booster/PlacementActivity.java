package com.selrotor.booster;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The alert form of the clipboard reminder (ExternalClipboardContent), with the same text and
 * target as its notification and banner. It lives only as long as its dialog.
 */
public class PlacementActivity extends BaseBoosterActivity {
    private String placementName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        placementName = getIntent().getStringExtra("EXTRA_PLACEMENT_NAME");

        ClipboardAlertDialog dialog = new ClipboardAlertDialog(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        showDialog(dialog);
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

    class ClipboardAlertDialog extends AlertDialog {

        ClipboardAlertDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setCanceledOnTouchOutside(false);
            setContentView(R.layout.eq);

            ((ImageView) findViewById(R.id.a_q)).setImageResource(R.drawable.zy);
            ((TextView) findViewById(R.id.xs)).setText(R.string.p6);
            findViewById(R.id.pj).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            TextView button = (TextView) findViewById(R.id.sh);
            button.setText(R.string.ik);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExternalAlert.clickAlert();
                    EventLogger.logEvent("External_Content_Clicked",
                            "Placement_Content", placementName + "_SecurityExternalClipboard",
                            "Placement_Content_Controller", placementName + "_SecurityExternalClipboard_Alert");
                    Intent intent = new Intent(AppContextHolder.getContext(), HomeActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                            .putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_SECURITY")
                            .putExtra("EXTRA_ORIGIN_NAME", "ExternalPush")
                            .putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", placementName + "_SecurityExternalClipboard");
                    startActivity(intent);
                    dismiss();
                }
            });
        }
    }
}

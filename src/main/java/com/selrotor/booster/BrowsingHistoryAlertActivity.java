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
 * The alert form of the browsing-history reminder (BrowsingHistoryContent): it tells how many
 * history items were found and sends the user to the home screen's security jump, like the
 * reminder's notification and banner. It lives only as long as its dialog.
 */
public class BrowsingHistoryAlertActivity extends BaseBoosterActivity {
    private String placementName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        placementName = getIntent().getStringExtra("EXTRA_PLACEMENT_NAME");

        StatusBarUtils.setTranslucentStatusBar(this);
        BrowsingHistoryAlertDialog dialog = new BrowsingHistoryAlertDialog(this);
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

    class BrowsingHistoryAlertDialog extends AlertDialog {

        BrowsingHistoryAlertDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setCanceledOnTouchOutside(false);
            setContentView(R.layout.eq);

            // The count was saved by the content check that opened this alert.
            int count = SecurityProvider.getBrowserHistoryCount(AppContext2.getContext());
            ((ImageView) findViewById(R.id.a_q)).setImageResource(R.drawable.zw);
            ((TextView) findViewById(R.id.xs)).setText(
                    getResources().getQuantityString(R.plurals.s, count, count));
            findViewById(R.id.pj).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            TextView button = (TextView) findViewById(R.id.sh);
            button.setText(R.string.ih);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExternalAlert.clickAlert();
                    EventLogger.logEvent("External_Content_Clicked",
                            "Placement_Content", placementName + "_SecurityExternalBrowsingHistory",
                            "Placement_Content_Controller", placementName + "_SecurityExternalBrowsingHistory_Alert");
                    Intent intent = new Intent(AppContext2.getContext(), HomeActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                            .putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_SECURITY")
                            .putExtra("EXTRA_ORIGIN_NAME", "ExternalPush")
                            .putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", placementName + "_SecurityExternalBrowsingHistory");
                    startActivity(intent);
                    dismiss();
                }
            });
        }
    }
}

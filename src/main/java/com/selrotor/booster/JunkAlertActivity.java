/*
 * Hosts the junk alert as a dialog shown over this activity. Closing the dialog finishes the
 * activity, and onStop also finishes it, so it does not remain once it is hidden. The dialog takes
 * its text, icon and click attribution from the activity's launching intent extras, which
 * ExternalJunkFoundContent.showAlert fills. Its close button only dismisses, while its main button
 * dismisses, opens HomeActivity on the junk function and logs a click.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class JunkAlertActivity extends BaseBoosterActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTranslucentStatusBar(this);

        JunkAlertDialog dialog = new JunkAlertDialog(JunkAlertActivity.this);
        // Touches outside the dialog are ignored, so it closes only through its own dismiss paths.
        dialog.setCanceledOnTouchOutside(false);
        // Any dismissal finishes the activity, so no empty screen stays behind the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger3.log("EXTERNAL_RR_CONTENT", "Alert onDismiss()");
                finish();
            }
        });
        dialog.show();
        Logger3.log("EXTERNAL_RR_CONTENT", "onCreate()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing in onStop means the alert is not kept once the user leaves it.
        finish();
        Logger3.log("EXTERNAL_RR_CONTENT", "onStop()");
    }

    @Override
    protected int getThemeRes() {
        return R.style.lp;
    }

    /**
     * As a non-static inner class, its getIntent, finish and startActivity calls go to the
     * enclosing activity and its launching intent.
     */
    class JunkAlertDialog extends AlertDialog {

        protected JunkAlertDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Logger3.log("EXTERNAL_RR_CONTENT", "Alert onCreate()");

            String descSub = getIntent().getStringExtra("EXTRA_JUNK_DESC_SUB");
            // Layout eg is used when no subtitle extra is present, and ef otherwise. Both layouts
            // must contain c3, tj, xs, xt, ee, a_q and sh, because the findViewById results below
            // are used without null checks.
            int layoutId = TextUtils.isEmpty(descSub) ? R.layout.eg : R.layout.ef;
            setContentView(layoutId);

            AdEvents.flushEvents();

            findViewById(R.id.c3).setVisibility(View.GONE);

            findViewById(R.id.tj).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    finish();
                }
            });

            CharSequence descHead = getIntent().getCharSequenceExtra("EXTRA_JUNK_DESC_HEAD");
            Logger3.log("EXTERNAL_RR_CONTENT", "Alert descHead: " + (descHead == null ? "null" : descHead));
            // The text extras are applied only when non-empty; otherwise the layout's own text
            // stays.
            if (!TextUtils.isEmpty(descHead)) {
                ((TextView)findViewById(R.id.xs)).setText(descHead);
            }

            Logger3.log("EXTERNAL_RR_CONTENT", "Alert descSub: " + (descSub == null ? "null" : descSub));
            if (!TextUtils.isEmpty(descSub)) {
                ((TextView)findViewById(R.id.xt)).setText(descSub);
            }

            String packageName = getIntent().getStringExtra("EXTRA_JUNK_PACKAGE_NAME");
            Logger3.log("EXTERNAL_RR_CONTENT", "Alert packageName: " + "EXTRA_JUNK_PACKAGE_NAME" + "");
            // With a package name, the app icon is loaded into ee and a_q shows fa. Without one,
            // a_q shows d8.
            if (!TextUtils.isEmpty(packageName)) {
                ImageView appIconIv = (ImageView) findViewById(R.id.ee);
                appIconIv.setVisibility(View.VISIBLE);
                AppIconLoader.createRequest(JunkAlertActivity.this).load(packageName).into(appIconIv);
                ((ImageView)findViewById(R.id.a_q)).setImageResource(R.drawable.fa);
            } else {
                ((ImageView)findViewById(R.id.a_q)).setImageResource(R.drawable.d8);
            }

            findViewById(R.id.sh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    finish();

                    // The extras are read when the button is clicked. Coming from showAlert they
                    // are "UserPresentDelayed" and "JunkExternalJunkFound", which give the origin
                    // "UserPresentDelayed_JunkExternalJunkFound".
                    String placementName = getIntent().getStringExtra("EXTRA_PLACEMENT_NAME");
                    String contentName = getIntent().getStringExtra("EXTRA_CONTENT_NAME");
                    Intent intent = new Intent(AppContextHolder.getContext(), HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_JUNK");
                    intent.putExtra("EXTRA_ORIGIN_NAME", "ExternalPush");
                    intent.putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", placementName + '_' + contentName);
                    startActivity(intent);

                    ExternalAlert.clickAlert();

                    // The click event is logged only when both names are non-empty.
                    if (!TextUtils.isEmpty(placementName) && !TextUtils.isEmpty(contentName)) {
                        EventLogger.logEvent("External_Content_Clicked"
                                , "Placement_Content"
                                , placementName + '_' + contentName
                                , "Placement_Content_Controller"
                                , placementName + '_' + contentName + "_Alert");
                    }
                }
            });
        }
    }
}

/*
 * Shows a dialog reporting how much memory is in use and routes the user's choice. The activity
 * reads the byte total and placement name from its intent and builds MemoryUsedAlertDialog. It
 * shows the dialog through the base class, then attaches an ActionListener. Confirm logs a click,
 * opens HomeActivity at its memory function and finishes; cancel or any dismissal finishes with
 * the a9 transition. The dialog formats the byte total into a coloured title and forwards its two
 * button clicks to the listener.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.bridazo.test.view.RobotoMediumButton;
import com.bridazo.test.view.RobotoMediumTextView;

public class MemoryUsedAlertActivity extends BaseBoosterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAlertDialog();
    }

    private void showAlertDialog() {
        final String placementName = getIntent().getStringExtra("EXTRA_PLACEMENT_NAME");
        // A missing extra yields 0 bytes, which the title still formats.
        long memoryUsed = getIntent().getLongExtra("EXTRA_EXTERNAL_CONTENT_MEMORY_USED", 0L);
        final MemoryUsedAlertDialog dialog = new MemoryUsedAlertDialog(this, memoryUsed);
        // The listener is attached after showDialog. The click handlers read the field at click
        // time and ignore clicks while it is null.
        showDialog(dialog);
        dialog.setListener(new MemoryUsedAlertDialog.ActionListener() {
            @Override
            public void onConfirm() {
                dismissDialog();
                ExternalAlert.clickAlert();
                // With placement "UserPresentDelayed", the controller value becomes
                // "UserPresentDelayed_BoostExternalUserPresentMemoryBoost_Alert".
                EventLogger.logEvent("External_Content_Clicked",
                        "Placement_Content",
                        placementName + "_" + "ExternalCpu",
                        "Placement_Content_Controller",
                        placementName + "_" + "BoostExternalUserPresentMemoryBoost" + "_Alert");
                Intent intent = new Intent(AppContext2.getContext(), HomeActivity.class);
                // CLEAR_TOP with SINGLE_TOP hands the intent to an existing HomeActivity and
                // removes the activities above it, rather than creating another instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_MEMORY");
                intent.putExtra("EXTRA_ORIGIN_NAME", "ExternalPush");
                intent.putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", placementName + "_" + "BoostExternalUserPresentMemoryBoost");
                startActivity(intent);
                finish();
            }

            @Override
            public void onCancel() {
                dismissDialog();
                finish();
                overridePendingTransition(R.anim.a9, R.anim.a9);
            }
        });
        // Any dismissal also finishes the activity, so it does not remain without its dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
                overridePendingTransition(R.anim.a9, R.anim.a9);
            }
        });
    }

    @Override
    protected int getThemeRes() {
        return R.style.lp;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the base class to dismiss its dialog, so the dialog does not outlive this activity.
        dismissDialog();
    }

    static class MemoryUsedAlertDialog extends AlertDialog {

        interface ActionListener {
            void onConfirm();

            void onCancel();
        }

        private long memoryUsed;
        private Context context;
        private ActionListener listener;

        protected MemoryUsedAlertDialog(Context context, long memoryUsed) {
            super(context);
            this.context = context;
            this.memoryUsed = memoryUsed;
        }

        private void setListener(ActionListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.ef);
            AdEvents.flushEvents();
            // Outside touches do not close the dialog; only its buttons or the back key end it.
            setCanceledOnTouchOutside(false);

            // Title
            RobotoMediumTextView titleView = (RobotoMediumTextView) findViewById(R.id.xs);
            FileSizeFormatter formatter = new FileSizeFormatter(memoryUsed);
            String titleWord = context.getString(R.string.pc);
            final String title = String.format(titleWord, formatter.text);
            // The size text is located in the formatted title and coloured. If the format string
            // omits it, indexOf gives -1 and the title stays plain.
            int keyStart = title.indexOf(formatter.text);
            SpannableString spannableString = new SpannableString(title);
            if (keyStart >= 0) {
                spannableString.setSpan(new ForegroundColorSpan(AppContext2.getContext().getResources().getColor(R.color.l7)),
                        keyStart, keyStart + formatter.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            titleView.setText(spannableString);

            // Content
            ((TextView) findViewById(R.id.xt)).setText(context.getString(R.string.aga));

            // App Icon
            findViewById(R.id.c3).setVisibility(View.GONE);
            ((AppCompatImageView) findViewById(R.id.a_q)).setImageDrawable(context.getResources().getDrawable(R.drawable.oz));

            // Button
            final RobotoMediumButton alertButton = (RobotoMediumButton) findViewById(R.id.sh);
            alertButton.setText(context.getString(R.string.x0));
            // Clicks only forward to the listener; dismissing the dialog is left to the activity.
            alertButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });

            findViewById(R.id.tj).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }
    }
}

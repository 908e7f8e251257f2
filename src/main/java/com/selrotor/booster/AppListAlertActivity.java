/*
 * Shows a dialog listing the apps passed in by intent and routes the user's choice. The activity
 * reads the parcelable app list and builds AppListAlertDialog. It shows the dialog through the
 * base class, then attaches an ActionListener. Confirm logs a click, opens HomeActivity at its
 * memory function and finishes; cancel or any dismissal finishes with the a9 transition. The
 * dialog fills up to four icon views from the list, shows a fifth view as a marker when there are
 * more apps, and colours the app count in its message.
 */
package com.selrotor.booster;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.bridazo.test.view.FlashButton;

import java.util.ArrayList;
import java.util.List;

public class AppListAlertActivity extends BaseBoosterActivity {

    /**
     * Replaced in onCreate by the intent's list. The launching intent must carry
     * EXTRA_KEY_APP_INFO_LIST, since the dialog calls size() on whatever this field holds.
     */
    private List<HSAppMemory> appInfoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appInfoList = getIntent().getParcelableArrayListExtra("EXTRA_KEY_APP_INFO_LIST");
        showAlertDialog();
    }

    private void showAlertDialog() {
        final String placementName = getIntent().getStringExtra("EXTRA_PLACEMENT_NAME");
        final AppListAlertDialog dialog = new AppListAlertDialog(this, appInfoList);
        // The listener is attached after showDialog. This works because the dialog's click
        // handlers read the listener field at click time and ignore clicks while it is still null.
        showDialog(dialog);
        dialog.setListener(new AppListAlertDialog.ActionListener() {
            @Override
            public void onConfirm() {
                dismissDialog();
                ExternalAlert.clickAlert();
                // Both logged values are built from the placement name. For example,
                // "UserPresentDelayed" gives
                // "UserPresentDelayed_BoostExternalUserPresentAppBoost", and the controller value
                // adds "_Alert" to that.
                EventLogger.logEvent("External_Content_Clicked",
                        "Placement_Content",
                        placementName + "_" + "BoostExternalUserPresentAppBoost",
                        "Placement_Content_Controller",
                        placementName + "_" + "BoostExternalUserPresentAppBoost" + "_Alert");

                Intent intent = new Intent(AppListAlertActivity.this, HomeActivity.class);
                // CLEAR_TOP with SINGLE_TOP hands this intent to an existing HomeActivity and
                // removes the activities above it, rather than creating another instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_MEMORY");
                intent.putExtra("EXTRA_ORIGIN_NAME", "ExternalPush");
                intent.putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", placementName + "_" + "BoostExternalUserPresentAppBoost");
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
        // Any dismissal, including the back key, also finishes the activity, so the host does not
        // remain once its dialog is gone.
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
        // Asks the base class to dismiss the dialog it showed, so the dialog does not outlive this
        // activity.
        dismissDialog();
    }

    static class AppListAlertDialog extends AlertDialog {

        interface ActionListener {
            void onConfirm();
            void onCancel();
        }

        private List<HSAppMemory> appList = new ArrayList<>();
        /**
         * Five slots: indexes 0 to 3 hold app icons, and index 4 is only the overflow marker.
         */
        private AppCompatImageView[] iconViews = new AppCompatImageView[5];
        private Context context;
        private ActionListener listener;

        protected AppListAlertDialog(Context context, List<HSAppMemory> appList) {
            super(context);
            this.context = context;
            // The list is kept as given, not copied, so later changes by the caller are seen here.
            this.appList = appList;
        }

        private void setListener(ActionListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.ee);
            AdEvents.flushEvents();
            // Touches outside the dialog do not close it; only its buttons or the back key end it.
            setCanceledOnTouchOutside(false);

            AppCompatImageView imageView = (AppCompatImageView) findViewById(R.id.yb);
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.oy));

            iconViews[0] = (AppCompatImageView) findViewById(R.id.aa2);
            iconViews[1] = (AppCompatImageView) findViewById(R.id.aa6);
            iconViews[2] = (AppCompatImageView) findViewById(R.id.aa7);
            iconViews[3] = (AppCompatImageView) findViewById(R.id.aa3);
            iconViews[4] = (AppCompatImageView) findViewById(R.id.aa5);

            int appCount = appList.size();
            // Shows icons only for entries that exist. With 2 apps, slots 0 and 1 load icons and
            // the loop breaks at i = 2. With 9 apps, slots 0 to 3 load icons and slot 4 appears
            // below.
            for (int i = 0; i < 4; i++) {
                if (i >= appCount) {
                    break;
                }

                iconViews[i].setVisibility(View.VISIBLE);
                AppIconLoader.createRequest(context)
                        .load(appList.get(i).getPackageName())
                        .into(iconViews[i]);
            }

            // The fifth view marks that there are more apps than icons shown
            if (appCount > 4) {
                iconViews[4].setVisibility(View.VISIBLE);
            }

            // The count is formatted into the message and its first occurrence is coloured; 7 apps
            // colours the "7". If the format text omits the number, indexOf returns -1 and no span
            // is set.
            String content = String.format(context.getResources().getString(R.string.oy), appCount);
            String keyword = String.valueOf(appCount);
            int keyStart = content.indexOf(keyword);
            SpannableString spannableString = new SpannableString(content);
            if (keyStart >= 0) {
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.l7)), keyStart,
                        keyStart + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ((TextView) findViewById(R.id.ya)).setText(spannableString);

            final FlashButton alertButton = (FlashButton) findViewById(R.id.m2);
            alertButton.setText(context.getResources().getString(R.string.x0));
            // The click handlers only forward to the listener; the dialog never dismisses itself
            // here and leaves that to the activity.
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

package com.selrotor.booster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * The "Remove Ads" offer shown from the side bar and the Me tab. Its button asks the billing
 * service for the purchase through SubscriptionManager; the store cannot be reached from this
 * build, so the purchase fails and the user is told so. Ads stay on.
 */
public class RemoveAdsPage extends AlertDialog {

    public RemoveAdsPage(final Activity activity) {
        super(activity);
        setTitle(R.string.adm);
        setButton(BUTTON_POSITIVE, activity.getString(R.string.adm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!SubscriptionManager.getInstance().purchase()) {
                    Toast.makeText(activity.getApplicationContext(),
                            R.string.remove_ads_unavailable, Toast.LENGTH_LONG).show();
                }
            }
        });
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }
}

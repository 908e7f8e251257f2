package net.vallara.autopilot.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * Debug builds only: shows an autopilot warning (a bad config, a misuse of the API) on top of
 * whatever is on screen, so the developer sees it at once.
 */
public class WarningAlertActivity extends Activity {
    private static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    public static void show(Context context, String message) {
        Intent intent = new Intent(context, WarningAlertActivity.class);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle("Autopilot warning")
                .setMessage(getIntent().getStringExtra(EXTRA_MESSAGE))
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}

package net.vallara.autopilot.rtot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.selrotor.booster.AutopilotConfig;
import com.selrotor.booster.AutopilotManager2;

/**
 * Shows the message of the remote test ("rtot") topic: its "title" and "body" variations. Closing
 * it logs "close" on the topic, next to the "show" that TestAlertManager logs.
 */
public class TestAlertActivity extends Activity {
    private static final String EXTRA_TOPIC_ID = "EXTRA_TOPIC_ID";

    public static void start(Context context, String topicId) {
        Intent intent = new Intent(context, TestAlertActivity.class);
        intent.putExtra(EXTRA_TOPIC_ID, topicId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String topicId = getIntent().getStringExtra(EXTRA_TOPIC_ID);
        new AlertDialog.Builder(this)
                .setTitle(AutopilotConfig.getInstance().getStringValue(topicId, "title"))
                .setMessage(AutopilotConfig.getInstance().getStringValue(topicId, "body"))
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        AutopilotManager2.getInstance().logEventAsync(getApplicationContext(), topicId, "close", null);
                        finish();
                    }
                })
                .show();
    }
}

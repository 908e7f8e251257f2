/*
 * A base activity that hosts one AlertDialog built by a subclass, shows it over the lock screen,
 * and finishes itself when the dialog is dismissed. launch starts a subclass in a new task. The
 * first onResume builds and shows the dialog. Dismissing the dialog calls finish, and onStop
 * dismisses the dialog while the activity is finishing.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Window;
import android.view.WindowManager;

public abstract class DialogActivity extends BaseAppCompatActivity implements DialogInterface.OnDismissListener {

    /**
     * Guards onResume so the dialog is built at most once per instance, even when createDialog
     * returns null.
     */
    private boolean dialogShown = false;
    private AlertDialog dialog;

    public static void launch(Context context, Class activityClass, Bundle extras) {
        Intent intent = new Intent(context, activityClass);
        // NEW_TASK lets a context that is not an activity, such as the application or a service,
        // start the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!dialogShown) {
            dialogShown = true;
            dialog = createDialog();
            if (dialog != null) {
                dialog.show();
                // AlertDialog buttons exist only after show, so the caps change must follow it.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                dialog.setOnDismissListener(this);
            }
        }
    }

    @Override
    protected void onStop() {
        // Dismissing here while finishing keeps the dialog window from outliving its activity.
        if (isFinishing() && dialog != null) {
            dialog.dismiss();
        }
        super.onStop();
    }


    /**
     * Called from the first onResume only. Returning null leaves the activity open, since finish
     * is reached only through onDismiss.
     */
    protected abstract AlertDialog createDialog();

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        finish();
    }
}

package com.selrotor.booster;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.view.MenuItem;
import android.view.View;

/**
 * Switches clipboard logging on or off. The flag lives in inter-process preferences, so
 * ClipboardMonitor's observer sees the change.
 */
public class ClipboardSettingsActivity extends BoosterBaseActivity {

    private SwitchCompat logSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.b9);
        Toolbar toolbar = findViewById(R.id.b_a);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.qm));
        toolbar.setTitle(getString(R.string.ad6));

        Drawable upArrow = VectorDrawableCompat.create(getResources(), R.drawable.ir, null);
        upArrow.setColorFilter(ContextCompat.getColor(ClipboardSettingsActivity.this, R.color.qm), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(upArrow);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final InterProcessPreferences preferences = InterProcessPreferences.create(this, "optimizer_log_clipboard_content");
        logSwitch = findViewById(R.id.b6e);
        // Logging counts as on until the user turns it off.
        logSwitch.setChecked(preferences.getBooleanInterProcess("PREF_KEY_LOG_CLIPBOARD_CONTENT_SWITCH", true));
        logSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning on is saved at once. Turning off only opens a confirmation, and the
                // preference keeps true until the user confirms.
                if (((SwitchCompat) v).isChecked()) {
                    preferences.putBooleanInterProcess("PREF_KEY_LOG_CLIPBOARD_CONTENT_SWITCH", true);
                } else {
                    showTurnOffDialog();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean activate = false;
        if (item.getItemId() == android.R.id.home) {
            //点击返回箭头事件
            finish();
            activate = true;
        }
        return activate || super.onOptionsItemSelected(item);
    }

    private void showTurnOffDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.is));
        String ok = getString(R.string.it);
        SpannableString spannableStringOk = new SpannableString(ok);
        spannableStringOk.setSpan(new TypefaceSpan("sans-serif-medium"), 0, ok.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setPositiveButton(spannableStringOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Writing false triggers ClipboardMonitor's observer. It removes the listener and,
                // if the clipboard holds text, deletes the newest stored row.
                InterProcessPreferences.create(ClipboardSettingsActivity.this, "optimizer_log_clipboard_content").putBooleanInterProcess("PREF_KEY_LOG_CLIPBOARD_CONTENT_SWITCH", false);
                finish();
            }
        });
        String cancel = getString(R.string.gh);
        SpannableString spannableStringCancel = new SpannableString(cancel);
        spannableStringCancel.setSpan(new TypefaceSpan("sans-serif-medium"), 0, cancel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setNegativeButton(spannableStringCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On cancel the preference was never changed, so the switch is put back to match
                // it.
                logSwitch.setChecked(true);
                dismissDialog();
            }
        });
        AlertDialog baseDialog = builder.create();
        // A tap outside cannot dismiss the dialog, so that path can't leave the switch off while
        // the preference stays true.
        baseDialog.setCanceledOnTouchOutside(false);
        showDialogSafely(baseDialog);
    }
}

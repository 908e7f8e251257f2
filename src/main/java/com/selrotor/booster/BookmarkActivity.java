package com.selrotor.booster;

import android.content.Intent;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The password in front of the safe browser's bookmarks. Without a password it takes a new PIN
 * twice and stores it; with one it checks the PIN typed. Opened from the browser's bookmark
 * button (INTENT_FORM_BOTTOM) it then answers result 3, so the browser adds the page; opened from
 * the browser's menu it goes on to the bookmark list.
 */
public class BookmarkActivity extends SafeBrowsingSessionActivity {
    private TextView promptView;
    private EditText passwordEdit;
    /** The new PIN as typed the first time, until it is confirmed. */
    private String firstEntry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_password);

        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        toolbar.setTitleTextColor(getResources().getColor(R.color.qm));
        toolbar.setTitle(getString(R.string.u1));
        toolbar.setNavigationIcon(VectorDrawableCompat.create(getResources(), R.drawable.it, null));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        promptView = (TextView) findViewById(R.id.bookmark_password_prompt);
        promptView.setText(SafeBrowsingUtils.isAppLocked()
                ? R.string.bookmark_password_enter : R.string.bookmark_password_new);
        passwordEdit = (EditText) findViewById(R.id.bookmark_password_edit);
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    onPasswordEntered(passwordEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.bookmark_password_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPasswordEntered(passwordEdit.getText().toString());
            }
        });
    }

    private void onPasswordEntered(String pin) {
        if (pin.isEmpty()) {
            return;
        }
        passwordEdit.setText("");
        if (SafeBrowsingUtils.isAppLocked()) {
            if (pin.equals(SafeBrowsingUtils.getPasswordPin())) {
                onUnlocked();
            } else {
                promptView.setText(R.string.bookmark_password_wrong);
            }
        } else if (firstEntry == null) {
            firstEntry = pin;
            promptView.setText(R.string.bookmark_password_confirm);
        } else if (firstEntry.equals(pin)) {
            SafeBrowsingUtils.setPasswordStyle(LockSettings.LOCK_TYPE_PIN);
            SafeBrowsingUtils.setPasswordPin(pin);
            SafeBrowsingUtils.lockApp();
            onUnlocked();
        } else {
            // Start over: both entries must be typed again.
            firstEntry = null;
            promptView.setText(R.string.bookmark_password_mismatch);
        }
    }

    private void onUnlocked() {
        if (getIntent().getBooleanExtra("INTENT_FORM_BOTTOM", false)) {
            setResult(3);
        } else {
            startActivity(new Intent(this, BookmarkListActivity.class));
        }
        finish();
    }
}

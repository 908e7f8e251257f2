/*
 * Base activity that applies the app locale to its context, sets its theme, and reacts to an
 * inter-process language preference and a declined-permission broadcast. A content observer flags
 * a language change, and the next onResume recreates the activity so attachBaseContext applies the
 * new locale. It tracks one shown dialog at a time, copies the toolbar color onto the status bar
 * after setContentView, and carries origin extras from its own intent to intents it starts or
 * receives. What onCreate registers, onDestroy unregisters.
 */
package com.selrotor.booster;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

@SuppressLint("Registered")
public class BoosterBaseActivity extends BaseAppCompatActivity {
    private boolean backPressed;
    private Dialog currentDialog;
    /**
     * Finishes this activity when the declined-data-permission broadcast arrives; it is registered
     * in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver declinedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BoosterBaseActivity.this.finish();
        }
    };
    private boolean languageChanged;
    private ContentObserver languageObserver;
    private BroadcastReceiver localeReceiver;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTheme(getThemeRes());
        registerLanguageObserver();
        registerReceiver(this.declinedReceiver, new IntentFilter("com.selrotor.booster:ACTION_DECLINED_DATA_PERMISSION"));
    }

    // Marks the activity for recreation once the language setting changes.
    private void registerLanguageObserver() {
        this.languageObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean z) {
                // Only sets a flag, so a change seen in the background is applied by onResume when
                // the activity comes back to the front.
                BoosterBaseActivity.this.languageChanged = true;
            }
        };
        InterProcessPreferences.registerObserver(this.languageObserver, "optimizer_setting_language", "PREF_KEY_LANGUAGE_COUNTRY");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        if (this.languageObserver != null) {
            InterProcessPreferences.unregisterObserver(this.languageObserver);
        }
        if (this.localeReceiver != null) {
            unregisterReceiver(this.localeReceiver);
        }
        unregisterReceiver(this.declinedReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.backPressed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.languageChanged) {
            // One pending change leads to a single recreate, and the new instance starts with the
            // flag false.
            this.languageChanged = false;
            recreate();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger3.log("HSAppCompatActivity", "onStop(), isBackPressed = " + this.backPressed);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the back key: the first down event clears backPressed, and the up event or
        // onBackPressed sets it, so onStop logs whether a back press came before it.
        if (keyCode == 4 && event.getRepeatCount() == 0) {
            this.backPressed = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            this.backPressed = true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            ThrowableExtension.printStackTrace(e);
        }
        this.backPressed = true;
    }

    /**
     * Returns true only when the dialog was shown, and false if the activity is finishing or any
     * step throws. The previous dialog is dismissed first so only one is tracked; if show throws,
     * currentDialog already refers to the new dialog.
     */
    public boolean showDialogSafely(Dialog dialog) {
        boolean isFinishing;
        try {
            if (isFinishing()) {
                isFinishing = false;
            } else {
                isFinishing = true;
                dismissDialog();
                this.currentDialog = dialog;
                this.currentDialog.show();
            }
            return isFinishing;
        } catch (Exception e) {
            return false;
        }
    }

    public void dismissDialog() {
        if (this.currentDialog != null) {
            this.currentDialog.dismiss();
            this.currentDialog = null;
        }
    }

    /**
     * Behaves like the Dialog overload and is picked at compile time for AlertDialog arguments.
     */
    public boolean showDialogSafely(AlertDialog alertDialog) {
        boolean isFinishing;
        try {
            if (isFinishing()) {
                isFinishing = false;
            } else {
                isFinishing = true;
                dismissDialog();
                this.currentDialog = alertDialog;
                this.currentDialog.show();
            }
            return isFinishing;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        applyToolbarColor();
    }

    protected void applyToolbarColor() {
        // When the toolbar R.id.b_a has a plain color background, the status bar gets that color;
        // otherwise nothing changes.
        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        if (toolbar != null && (toolbar.getBackground() instanceof ColorDrawable)) {
            StatusBarUtils.setStatusBarColor(this, ((ColorDrawable) toolbar.getBackground()).getColor());
        }
    }

    protected int getThemeRes() {
        return R.style.o;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Resources resources = newBase.getResources();
        Configuration configuration = resources.getConfiguration();
        // The locale from OptimizerApplication is written into the existing configuration, through
        // setLocale from API 24 and through the locale field before that.
        if (Build.VERSION.SDK_INT >= 24) {
            configuration.setLocale(OptimizerApplication.getInstance().getLocale());
        } else {
            configuration.locale = OptimizerApplication.getInstance().getLocale();
        }
        // Below API 17 the resources are updated in place and the original context is attached;
        // from 17 on, a new configuration context is attached instead.
        if (Build.VERSION.SDK_INT < 17) {
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            super.attachBaseContext(newBase);
            return;
        }
        super.attachBaseContext(newBase.createConfigurationContext(configuration));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Origin extras move from the current intent onto the new one before it replaces the
            // current intent, so they are not lost.
            copyOriginExtras(getIntent(), intent);
            setIntent(intent);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Outgoing intents take the origin extras, which are then removed from this activity's
        // intent, so each extra is passed on only once.
        copyOriginExtras(getIntent(), intent);
        super.startActivity(intent);
    }

    // Moves the origin extras from the old intent to the new one.
    private void copyOriginExtras(Intent oldIntent, Intent newIntent) {
        try {
            // Empty or missing extras are skipped, and any exception, such as one from a null
            // intent, is swallowed so starting or receiving the intent goes on.
            String extraOriginName = oldIntent.getStringExtra("EXTRA_ORIGIN_NAME");
            if (!TextUtils.isEmpty(extraOriginName)) {
                newIntent.putExtra("EXTRA_ORIGIN_NAME", extraOriginName);
                oldIntent.removeExtra("EXTRA_ORIGIN_NAME");
            }
            extraOriginName = oldIntent.getStringExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME");
            if (!TextUtils.isEmpty(extraOriginName)) {
                newIntent.putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", extraOriginName);
                oldIntent.removeExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME");
            }
        } catch (Exception e) {
        }
    }
}

/*
 * Base activity that applies the app-selected locale and a fixed theme, and recreates itself on
 * resume after the language preference changes. It keeps at most one dialog open at a time,
 * finishes when a data-permission-declined broadcast arrives, and forwards origin extras from its
 * own intent to the next intent it starts or receives. Observers and receivers registered in
 * onCreate are released in onDestroy.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

@SuppressLint("Registered")
public class BaseBoosterActivity extends BaseAppCompatActivity {
	/**
	 * The dialog last shown through showDialog; a new one dismisses it first, and onDestroy
	 * dismisses whatever is left.
	 */
	private Dialog currentDialog;

    private ContentObserver languageObserver;
    /**
     * Set by the language observer at any time and read only in onResume, so recreation waits
     * until the activity is resumed again.
     */
    private boolean pendingRecreate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(getThemeRes());
        registerLanguageObserver();
		// Any activity built on this class finishes when this action is broadcast; the receiver is
		// unregistered in onDestroy.
		registerReceiver(finishReceiver, new IntentFilter("com.selrotor.booster:ACTION_DECLINED_DATA_PERMISSION"));
	}

    private void registerLanguageObserver() {
        // The Handler is bound to the creating thread, so onChange runs on the main thread; it
        // only marks the flag and does not recreate immediately.
        languageObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
               pendingRecreate = true;
            }
        };

        // Watches both the language preference and the language-country preference, so a change to
        // either one triggers recreation.
        InterProcessPreferences.registerObserver(languageObserver, "optimizer_setting_language", "PREF_KEY_LANGUAGE_COUNTRY");
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a shown dialog from outliving its window.
		dismissDialog();

		if (languageObserver != null) {
			InterProcessPreferences.unregisterObserver(languageObserver);
		}
		unregisterReceiver(finishReceiver);
	}

	@Override
	protected void onStart() {
        super.onStart();
        EventLogger.logEvent("App_Started");
        DailyReportTracker.trackDailyReport(this);
    }

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

        if (pendingRecreate) {
            pendingRecreate = false;
            recreate();
        }
	}

	/**
	 * Returns false without showing when the activity is finishing or when dismissing or showing
	 * throws; on success the dialog replaces the previous one.
	 */
	public boolean showDialog(Dialog dlg) {
		try {
			if (!isFinishing()) {
				dismissDialog();

				currentDialog = dlg;
				currentDialog.show();
				return true;
			}
		} catch (Exception e) {
		}

		return false;
	}

	public void dismissDialog() {
		if (currentDialog != null) {
			currentDialog.dismiss();
			currentDialog = null;
		}
	}

    public boolean showDialog(AlertDialog dlg) {
        try {
            if (!isFinishing()) {
                dismissDialog();

                currentDialog = dlg;
                currentDialog.show();
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The configuration is modified in place before the context is attached, so resources
        // resolve in the app-selected locale from the first lookup.
        Resources res = newBase.getResources();
        Configuration config = res.getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			config.setLocale(OptimizerApplication.getInstance().getLocale());
        } else {
            //应用用户选择语言
            config.locale = OptimizerApplication.getInstance().getLocale();
        }

        // Before API 17 there is no createConfigurationContext, so the shared Resources are
        // updated directly instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            res.updateConfiguration(config, res.getDisplayMetrics());
            super.attachBaseContext(newBase);
        } else {
            super.attachBaseContext(newBase.createConfigurationContext(config));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The old intent's origin extras move onto the new intent before it replaces getIntent(),
        // so they are not lost.
        if (intent != null) {
            copyOriginExtras(getIntent(), intent);
            setIntent(intent);
        }
    }

    protected int getThemeRes() {
    	return R.style.o;
	}
    
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		finish();
    	}
    };

	@Override
	public void startActivity(Intent intent) {
		copyOriginExtras(getIntent(), intent);
		super.startActivity(intent);
	}

	/**
	 * Moves each origin extra only when it is non-empty and removes it from the source, so an
	 * origin is forwarded to only one following intent. Any exception is swallowed, which leaves
	 * both intents as they are from that point.
	 */
	private void copyOriginExtras(Intent source, Intent target) {
		try {
			final String originName = source.getStringExtra("EXTRA_ORIGIN_NAME");
			if (!TextUtils.isEmpty(originName)) {
				target.putExtra("EXTRA_ORIGIN_NAME", originName);
				source.removeExtra("EXTRA_ORIGIN_NAME");
			}

			final String originExternalPushName = source.getStringExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME");
			if (!TextUtils.isEmpty(originExternalPushName)) {
				target.putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", originExternalPushName);
				source.removeExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME");
			}

		} catch (Exception ignored) {

		}
	}
}

/*
 * Shows a one-tap memory boost screen or, when a remote config flag is true, forwards to
 * HomeActivity and closes. onCreate styles the window and then calls openHomeOrStartBoost. In the
 * boost branch a FastBoostView plays its animation while startScan runs a memory scan through
 * AppMemoryManager, passes the freed-memory text to the view and then cleans the scanned apps. The
 * view's finish callback ends the activity, and the back key is consumed while the activity is
 * shown. boostView stays null in the redirect branch, and onDestroy checks for that.
 */
package com.bridazo.test.module.onetapboost;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.bridazo.test.module.fastboost.FastBoostView;
import com.selrotor.booster.AdEvents;
import com.selrotor.booster.AppContext2;
import com.selrotor.booster.AppMemoryManager;
import com.selrotor.booster.AppUsageQuery;
import com.selrotor.booster.BaseBoosterActivity;
import com.selrotor.booster.EventLogger;
import com.selrotor.booster.FileSizeFormatter;
import com.selrotor.booster.HomeActivity;
import com.selrotor.booster.Logger3;
import com.selrotor.booster.R;
import com.selrotor.booster.RemoteConfig;

import java.util.List;

public class OneTapBoostActivity extends BaseBoosterActivity {

    private static final String TAG = "OneTapBoostActivity2_ABClog";

    /**
     * Set only in the boost branch of openHomeOrStartBoost; it stays null when the activity
     * redirects to HomeActivity.
     */
    private FastBoostView boostView;

    /**
     * Chooses one of the two paths from the remote flag; the click event is logged after either
     * branch, so it is recorded even when the activity finishes at once.
     */
    private void openHomeOrStartBoost() {
        if (RemoteConfig.getBoolean(true,
                new String[]{"Application", "Modules", "OneTapBoost", "IfintoMainPage"})) {
            Intent intent = new Intent(AppContext2.getContext(), HomeActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity forward and removes
            // activities above it instead of stacking a new copy, and NO_ANIMATION suppresses the
            // transition.
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Key and value are plain strings, so they must match exactly what HomeActivity looks
            // up.
            intent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_MEMORY");
            startActivity(intent);
            // In this branch the activity never sets its own content view.
            finish();
        } else {
            boostView = new FastBoostView(this);
            setContentView(boostView);
            // The activity is ended by the view's completion callback, not by the scan; the scan
            // only supplies the result text.
            boostView.startBoost("onetapboost", getString(R.string.a0l), getString(R.string.a0o),
                    new FastBoostView.BoostListener() {
                        @Override
                        public void onBoostFinished() {
                            OneTapBoostActivity.this.finish();
                        }

                        @Override
                        public void onBoostStarted() {
                        }
                    });
            // Started after boostView is assigned and set as content, because the scan callbacks
            // write their result into it.
            startScan();
        }

        AdEvents.flushEvents();
        EventLogger.logEvent("OneTapBoost_Icon_Clicked");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(R.anim.a9, R.anim.a9);
        // Status and navigation bar colors need API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.ov));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.ov));
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // Called last so the window flags are already set before either branch runs.
        openHomeOrStartBoost();
    }

    private void startScan() {
        // The filter is set first so that it applies to the scan started on the next line.
        AppMemoryManager.getInstance().setScanFilter(AppUsageQuery.getScanFilter(false));
        AppMemoryManager.getInstance().startScan(new AppMemoryManager.MemoryCallback() {
            @Override
            public void onStarted() {
                Logger3.debug(TAG, "scan onStarted");
            }

            @Override
            public void onSucceeded(List<HSAppMemory> appList, long totalMemory) {
                Logger3.debug(TAG, "scan onSucceeded");

                final CharSequence text;
                // An empty app list gives an empty result text, so no freed amount is shown when
                // nothing was found.
                if (!appList.isEmpty()) {
                    FileSizeFormatter fileSizeFormatter = new FileSizeFormatter(totalMemory);
                    SpannableStringBuilder  str = new SpannableStringBuilder(fileSizeFormatter.text + " " + getResources().getString(R.string.a0k));
                    // Only the size is bold: the span runs from 0 to the length of
                    // fileSizeFormatter.text. For example, a six-character size gives a bold range
                    // of 0 to 6, and the space and label after it stay regular.
                    str.setSpan(new StyleSpan(Typeface.BOLD), 0, fileSizeFormatter.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text = str;
                } else {
                    text = "";
                }
                boostView.setResult(text);
                // Cleaning runs on exactly the apps the scan returned, and all of its callbacks
                // are empty, so its outcome never changes the screen.
                AppMemoryManager.getInstance().startClean(appList, new AppMemoryManager.MemoryCallback() {
                    @Override
                    public void onStarted() {}

                    @Override
                    public void onSucceeded(List<HSAppMemory> appList, long totalMemory) {}

                    @Override
                    public void onProgressUpdated(int progress, int total, HSAppMemory currentApp) {}

                    @Override
                    public void onFailed(int error, String errorMsg) {}
                });
            }

            @Override
            public void onProgressUpdated(int progress, int total, HSAppMemory currentApp) {}

            @Override
            public void onFailed(int error, String errorMsg) {
                Logger3.debug(TAG, "scan onFailed, i " + error + ", s " + errorMsg);
                // A failed scan still gives the view a result, here an empty one.
                boostView.setResult("");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so back presses do nothing here; every other key
        // gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        Logger3.debug(TAG, "  onStop() ");
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so every close, including the one from the boost listener,
        // happens without an exit animation.
        this.overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the activity redirected to HomeActivity, because no view was created then.
        if (boostView != null) {
            boostView.release();
        }
    }

    @Override
    public int getThemeRes() {
        return R.style.w;
    }
}

/*
 * Base for safe-browsing screens that ends the whole session a configured number of minutes after
 * the last of them leaves the foreground. A static counter tracks how many of these activities are
 * currently started. When the counter reaches zero, a delayed task broadcasts
 * ACTION_SAFE_BROWSING_END, and any later start cancels that task. Each instance listens for the
 * broadcast and finishes itself, so all open session screens close together.
 */
package com.selrotor.booster;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

@SuppressLint ("Registered")
public class SafeBrowsingSessionActivity extends BoosterBaseActivity {

    // Counts started-but-not-stopped instances across all subclasses. It is clamped at 0 both
    // before incrementing and after decrementing, so an unmatched onStop cannot push it negative.
    private static int foregroundCount;
    private boolean backPressed4;
    // Static and protected, so turning it off suppresses the exit toast for every session screen.
    protected static boolean toastEnabled = true;
    // Static handler bound to the looper of the thread that first loads this class. It holds the
    // single pending end task that all instances share.
    private static Handler handler = new Handler();
    private static Runnable endBroadcastTask = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent();
            intent.setAction("ACTION_SAFE_BROWSING_END");
            AppContextHolder.getContext().sendBroadcast(intent);
        }
    };

    private EndReceiver endReceiver = new EndReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SAFE_BROWSING_END");
        registerReceiver(endReceiver, intentFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Removes every callback on the shared handler, cancelling an end broadcast that was
        // queued when the count last reached zero.
        handler.removeCallbacksAndMessages(null);

        if (foregroundCount < 0) {
            foregroundCount = 0;
        }
        // Android starts the next activity before stopping the previous one, so moving between
        // session screens takes the count 1→2→1 and never reaches zero.
        ++foregroundCount;
    }

    @Override
    protected void onStop() {
        super.onStop();

        --foregroundCount;

        if (foregroundCount < 0) {
            foregroundCount = 0;
        }

        // No session screen is visible any more: end the session after the configured minutes
        if (foregroundCount == 0) {
            // The toast appears only when this screen was left without a back press while the app
            // is still in front, for example when moving to one of the app's own non-session
            // screens.
            if (!backPressed4 && toastEnabled && AppPackageInfo.isAppForeground()) {
                showExitToast();
            }
            // getEraseMinutes() * 60 * 1000 converts minutes to milliseconds; for example, 5
            // minutes gives 300000 ms.
            handler.postDelayed(endBroadcastTask, SafeBrowsingUtils.getEraseMinutes() * 60 * 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(endReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag belongs to this instance and is never reset, so a back press suppresses the
        // toast for this activity's stop.
        backPressed4 = true;
    }

    public void finishSession() {
        finish();
    }

    private void showExitToast() {
        String exitToast = String.format(AppContextHolder.getContext().getResources().getString(R.string.a7_), SafeBrowsingUtils.getEraseMinutes());
        Toast.makeText(getApplicationContext(), exitToast, Toast.LENGTH_LONG).show();
    }

    class EndReceiver extends BroadcastReceiver {
        private EndReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every instance that is still registered receives the broadcast and finishes,
            // including ones in the back stack.
            if (intent.getAction().equals("ACTION_SAFE_BROWSING_END")) {
                SafeBrowsingSessionActivity.this.finishSession();
            }
        }
    }
}

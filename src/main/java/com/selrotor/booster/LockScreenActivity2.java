/*
 * Briefly shows a full-screen, untitled window flagged to dismiss the keyguard, then closes itself
 * once its first frame is about to draw. launchIfLocked starts it only while the keyguard is up
 * and secure, and in that case the close is delayed by one second.
 */
package com.selrotor.booster;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Method;

public class LockScreenActivity2 extends BaseBoosterActivity {
    /**
     * Created during field initialisation, so the finishing runnable is posted to the thread that
     * builds the activity.
     */
    private Handler handler = new Handler();

    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);

        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing itself first makes the listener act only on the first frame.
                getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                // A secure keyguard needs a moment before the activity goes away
                long delay = isKeyguardSecure(LockScreenActivity2.this) ? 1000 : 0;
                handler.postDelayed(finishRunnable, delay);
                // Returning true lets that first frame draw normally.
                return true;
            }
        };

        getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(preDrawListener);

        AdEvents.flushEvents();
    }

    public static void launchIfLocked(Context context) {
        KeyguardManager km = (KeyguardManager)context.getSystemService(KEYGUARD_SERVICE);
        if (km.inKeyguardRestrictedInputMode() && isKeyguardSecure(context)) {
            Intent i = new Intent(context, LockScreenActivity2.class);
            // NEW_TASK allows a start from a non-activity context; SINGLE_TOP and CLEAR_TOP reuse
            // an existing instance instead of stacking another.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                context.startActivity(i);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Calls isKeyguardSecure reflectively; any lookup or call failure is logged and reported as
     * not secure.
     */
    private static boolean isKeyguardSecure(Context context) {
        boolean isSecure = false;
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(KEYGUARD_SERVICE);
        try {
            Method method = KeyguardManager.class.getDeclaredMethod("isKeyguardSecure");
            method.setAccessible(true);
            isSecure = (Boolean) method.invoke(keyguardManager);
        } catch (Exception e) {
            ThrowableExtension.YP(e);
        }
        return isSecure;
    }

    @Override
    protected int getThemeRes() {
        return R.style.p9;
    }

}

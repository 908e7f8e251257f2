/*
 * Shows a single overlay banner view at the bottom of the screen through WindowManager and removes
 * it again. One lazily created instance holds the window parameters, the current view and a
 * showing flag. showBanner and hideBanner check their preconditions under the instance lock. The
 * window work runs directly on the main thread, or is posted to the handler otherwise. Each shown
 * banner schedules its own removal after 10 seconds, and clearCallbacks drops that timer whenever
 * the banner is replaced or hidden first.
 */
package com.selrotor.booster;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("StaticFieldLeak")
public class ExternalBannerController {
    @SuppressLint("StaticFieldLeak")
    private static volatile ExternalBannerController instance = null;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View bannerView;
    /**
     * True while bannerView is attached to the window manager; it is set only after a successful
     * add and cleared after a successful remove.
     */
    private AtomicBoolean showing = new AtomicBoolean();
    /**
     * Created with the no-argument constructor, so posted runnables run on the looper of the
     * thread that first calls getInstance.
     */
    private Handler handler = new Handler();

    /**
     * Width -1 is MATCH_PARENT, height -2 is WRAP_CONTENT and format -3 is
     * PixelFormat.TRANSLUCENT: a full-width banner as tall as its content, anchored to the bottom.
     */
    private ExternalBannerController(){
        windowManager = (WindowManager) AppContext2.getContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = -1;
        layoutParams.height = -2;
        layoutParams.format = -3;
        layoutParams.type = ResourceUtils.selectForApi26(WindowManager.LayoutParams.TYPE_PHONE);
        layoutParams.gravity = Gravity.BOTTOM;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the banner reach the windows behind it.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    }

    public static ExternalBannerController getInstance(){
        if (instance == null){
            synchronized (ExternalBannerController.class){
                if (instance == null){
                    instance = new ExternalBannerController();
                }
            }
        }
        return instance;
    }

    /**
     * Returns without effect if overlay drawing is not allowed, the view is null, or the view
     * already has a parent. Adding a view that already has a parent to another window would fail.
     */
    public synchronized void showBanner(final View view){
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(AppContext2.getContext())) {
            return;
        }

        if (!AppOpsChecker.hasOverlayPermission()){
            Logger3.log("EXTERNAL_RR_CONTROLLER","ExternalBannerController " +
                    "showBanner() The FloatWindow is not valid,Return!");
            return;
        }

        if (view == null){
            Logger3.log("EXTERNAL_RR_CONTROLLER","ExternalBannerController " +
                    "showBanner() The view is null,Return!");
            return;
        }

        if (view.getParent() != null){
            Logger3.log("EXTERNAL_RR_CONTROLLER","ExternalBannerController " +
                    "showBanner() The view have parent,Return!");
            return;
        }

        if (ThreadUtils.isMainThread()){
            // An existing banner is removed first, and its pending auto-hide is cleared, so the
            // old timer cannot remove the new banner early.
            if (showing.get() && bannerView != null && removeView2(bannerView)){
                showing.set(false);
                bannerView = null;
                clearCallbacks();
            }
            // State changes only after the add succeeds; a failed add leaves showing and
            // bannerView as they were.
            if (addView2(view)){
                showing.set(true);
                bannerView = view;
                setAutoHide(view);
            }
        }else{
            // The posted runnable runs later, outside this method's lock, and repeats the
            // main-thread steps.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (showing.get() && bannerView != null && removeView2(bannerView)){
                        showing.set(false);
                        bannerView = null;
                        clearCallbacks();
                    }
                    if (addView2(view)){
                        showing.set(true);
                        bannerView = view;
                        setAutoHide(view);
                    }
                }
            });
        }
        return;
    }

    /**
     * Does nothing unless a banner is recorded as showing.
     */
    public synchronized void hideBanner(){
        if (!showing.get()){
            Logger3.log("EXTERNAL_RR_CONTROLLER","ExternalBannerController " +
                    "hideBanner() It is not showing,Return!");
            return;
        }

        if (bannerView == null){
            Logger3.log("EXTERNAL_RR_CONTROLLER","ExternalBannerController " +
                    "hideBanner() bannerView is null,Return!");
            return;
        }

        if (ThreadUtils.isMainThread()){
            if (removeView2(bannerView)){
                showing.set(false);
                bannerView = null;
                clearCallbacks();
            }
        }else{
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // bannerView is read when the runnable runs, not when it is posted.
                    if (removeView2(bannerView)){
                        showing.set(false);
                        bannerView = null;
                        clearCallbacks();
                    }
                }
            });
        }
        return;
    }

    /**
     * Any exception from addView is logged and reported as false.
     */
    private boolean addView2(View view){
        try{
            windowManager.addView(view,layoutParams);
            return true;
        }catch (Exception e){
            Logger3.log("EXTERNAL_RR_CONTROLLER","ExternalBannerController " +
                    "addView() Exception e = " + e.toString());
        }
        return false;
    }

    /**
     * removeViewImmediate detaches the view synchronously, so showing can be cleared right after
     * it returns.
     */
    private boolean removeView2(View view){
        try{
            windowManager.removeViewImmediate(view);
            return true;
        }catch (Exception e){
            Logger3.log("EXTERNAL_RR_CONTROLLER","ExternalBannerController " +
                    "removeView() Exception e = " + e.toString());
        }
        return false;
    }

    // Hides the banner automatically after 10 seconds.
    private void setAutoHide(final View view){
        // The timer removes the view it was scheduled for. It does not clear other callbacks, and
        // clearCallbacks in show or hide cancels it first if the banner changes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (showing.get()){
                    Logger3.log("EXTERNAL_RR_CONTROLLER","ExternalBannerController " +
                            "setAutoHide() It has been 10 seconds, to hide the Banner.");
                    if (removeView2(view)){
                        showing.set(false);
                        bannerView = null;
                    }
                }
            }
        },10000L);
        return;
    }

    /**
     * A null token removes every pending runnable on this handler, including show or hide
     * runnables posted but not yet run.
     */
    private void clearCallbacks(){
        handler.removeCallbacksAndMessages(null);
    }
}

/*
 * Builds the control-center panel: a FrameLayout that inflates its layout, wires tiles and sliders
 * to system settings or app launches, and paints each tile from the current state. Touch handlers
 * change a setting through ControlCenterConfig, AudioManager or FlashlightManager, then call the
 * matching refresh method, which reads the state back and recolors the tile; refreshAll runs every
 * one of those refreshes together. One 50 ms ValueAnimator is shared by all press effects, scaling
 * the touched view up to 1.05 and back to 1.0. Buttons that open another screen hide the panel and
 * show the float icon through ControlCenterController, and start the activity through a
 * PendingIntent. While the flashlight is on, a 1x1 overlay window is kept in windowManager, and
 * onDetachedFromWindow tears down the ad objects this view holds.
 */
package com.bridazo.test.module.systemshortcutcenter;

import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bridazo.test.module.systemshortcutcenter.View.ButtonView;
import com.bridazo.test.module.systemshortcutcenter.View.DispatchRelativeLayout;
import com.selrotor.booster.AdConfigChecker;
import com.selrotor.booster.AdLoader;
import com.selrotor.booster.AppContextHolder;
import com.selrotor.booster.ChosenAppPrefs;
import com.selrotor.booster.EventLogger;
import com.selrotor.booster.ControlCenterMusicCard;
import com.selrotor.booster.FlashlightManager;
import com.selrotor.booster.ModeSelectActivity;
import com.selrotor.booster.NativeAd4;
import com.selrotor.booster.R;
import com.selrotor.booster.ResourceUtils;
import com.selrotor.booster.StatusBarUtils;
import com.selrotor.booster.ControlCenterController;
import com.selrotor.booster.ControlCenterConfig;
import com.selrotor.booster.ThreadManager;
import com.selrotor.booster.WallpaperLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The two XML constructors look up WindowManager from the context and the third takes it from the
 * caller; all three build the whole view tree in setupViews before returning, so the tile and
 * slider fields are assigned once construction ends.
 */
public class ControlPanelView extends FrameLayout {
    private ImageView flashlightButton;        // 操作按钮：开关手电筒
    /**
     * Fetched at the start of setupViews; the volume slider writes STREAM_SYSTEM through it.
     */
    private AudioManager audioManager;
    private View airplaneButton;        // 操作按钮：开关飞行模式
    private View mobileDataButton;        // 操作按钮：打开移动网络设置
    private View wifiButton;             // 操作按钮：开关wifi
    private View bluetoothButton;       // 操作按钮：开关bluetooth
    private ImageView autoRotateButton;        // 操作按钮：旋转锁定开关
    private ImageView notDisturbButton;        // 操作按钮：免打扰

    /**
     * Measured from the top of the slider, so 0 means full volume and 1 means silence; the level
     * written is 1 minus this value.
     */
    private float volumeFraction;        // 音量百分比
    private ButtonView brightnessSlider;            // 亮度控制栏
    private ButtonView volumeSlider;        // 音量控制栏
    private ViewGroup volumeContainer;        // 音量控制栏容器
    private ViewGroup brightnessContainer;        // 亮度控制栏容器
    /**
     * Also measured from the top, so the brightness passed on is 1 minus this value.
     */
    private float brightnessFraction;            // 亮度百分比
    private ImageView volumeIcon;                // 音量控制中的喇叭图标

    /**
     * Shifted down by the status bar height at setup and emptied on every refreshAll.
     */
    private RelativeLayout contentLayout;
    /**
     * Wraps the R.id.ain view; refreshAll calls its refresh.
     */
    private ControlCenterMusicCard panelAnimator;

    /**
     * Kept from the constructor and used to inflate the layout, load the wallpaper and read
     * resources.
     */
    private Context context;

    /**
     * The 1x1 overlay window added when the flashlight is turned on; null whenever none has been
     * added.
     */
    private RelativeLayout flashlightOverlay;

    /**
     * Each entry is destroyed and the list cleared in onDetachedFromWindow.
     */
    private List<NativeAd4> disposables = new ArrayList<>();
    /**
     * Cancelled and set to null in onDetachedFromWindow.
     */
    private AdLoader lifecycleSession;

    /**
     * Used to add and remove flashlightOverlay; comes from the caller or from the context,
     * depending on the constructor.
     */
    private WindowManager windowManager;

    public ControlPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setupViews();
    }

    public ControlPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setupViews();
    }

    public ControlPanelView(Context context,WindowManager windowManager){
        super(context);
        this.context = context;
        this.windowManager = windowManager;
        setupViews();

    }

    /**
     * Inflates R.layout.fx into this view, then wires listeners and paints initial states in
     * order: each refresh call comes right after its button is looked up, because the refresh
     * methods write to those fields and would fail on an unassigned one.
     */
    private void setupViews() {
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        View view = LayoutInflater.from(context).inflate(R.layout.fx, this);
        final AppCompatImageView logoView = (AppCompatImageView) this.<AppCompatImageView>findViewById(R.id.bcv);
        // The wallpaper arrives through a callback, so logoView is final for the callback to reach
        // it; the bitmap is tinted with R.color.q8 once set.
        WallpaperLoader.loadWallpaper(context,new WallpaperLoader.WallpaperCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                logoView.setImageBitmap(bitmap);
                logoView.setColorFilter(context.getResources().getColor(R.color.q8));
            }
        });

        // Closes the panel and brings back the floating icon without launching anything.
        view.findViewById(R.id.v1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ControlCenterController.getInstance().hideControlPanel();
                ControlCenterController.getInstance().showFloatIcon();
            }
        });
        // 拦截触摸事件
        view.findViewById(R.id.b_t).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true marks each event consumed, so this view's own onTouchEvent is
                // skipped and the touch does not fall through to the parent layout.
                return true;
            }
        });
        // The same consuming listener is set on two more areas.
        view.findViewById(R.id.ahx).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        view.findViewById(R.id.mh).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // One animator shared by every press effect in the panel. Each user removes the old update
        // listeners and cancels it before adding its own listener, so only the most recently
        // touched view receives updates.
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(50);
        flashlightButton = (ImageView) view.findViewById(R.id.a4s);
        // Press scales the button up; release toggles the light, repaints the tile, scales back
        // and logs the event.
        flashlightButton.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN and ACTION_UP are handled; returning true on ACTION_DOWN is
                // what makes the view receive the later ACTION_UP. ACTION_CANCEL matches no case,
                // so a cancelled press toggles nothing.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        animator.removeAllUpdateListeners();
                        animator.cancel();
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                // Grows from 1.0 to 1.05 over 50 ms; at animated fraction 0.4 the
                                // scale is 1 + 0.4 * 0.05 = 1.02.
                                flashlightButton.setScaleX(valueAnimator.getAnimatedFraction() * 0.05f + 1);
                                flashlightButton.setScaleY(valueAnimator.getAnimatedFraction() * 0.05f + 1);
                            }
                        });
                        animator.start();
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        // Toggle first, then refresh: refreshFlashlight reads
                        // FlashlightManager.isOn(), which already reflects a turn-off, while a
                        // turn-on happens in a posted task that refreshes the tile again.
                        toggleFlashlight();
                        refreshFlashlight();
                        animator.removeAllUpdateListeners();
                        animator.cancel();
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                // Shrinks back from 1.05 to 1.0, the reverse of the press effect.
                                flashlightButton.setScaleX(1.05f - valueAnimator.getAnimatedFraction() * 0.05f);
                                flashlightButton.setScaleY(1.05f - valueAnimator.getAnimatedFraction() * 0.05f);
                            }
                        });
                        animator.start();
                        EventLogger.logEvent("ControlCenter_Page_Button_Clicked", "features", "flashlight");
                    }
                    break;
                }
                return true;
            }
        });
        // Paints the initial flashlight state now that flashlightButton is assigned.
        refreshFlashlight();
        // The calculator, clock and camera buttons each hide the panel and show the float icon,
        // then start the app and log the click.
        view.findViewById(R.id.og).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ControlCenterController.getInstance().hideControlPanel();
                ControlCenterController.getInstance().showFloatIcon();
                openCalculator();
                EventLogger.logEvent("ControlCenter_Page_Button_Clicked", "features", "calculator");
            }
        });
        view.findViewById(R.id.d2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ControlCenterController.getInstance().hideControlPanel();
                ControlCenterController.getInstance().showFloatIcon();
                openClock();
                EventLogger.logEvent("ControlCenter_Page_Button_Clicked", "features", "clock");
            }
        });
        view.findViewById(R.id.pd).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ControlCenterController.getInstance().hideControlPanel();
                ControlCenterController.getInstance().showFloatIcon();
                EventLogger.logEvent("ControlCenter_Page_Button_Clicked", "features", "camera");
                openCamera();
            }
        });

        brightnessSlider = (ButtonView) view.findViewById(R.id.b6j);
        brightnessContainer = (ViewGroup) view.findViewById(R.id.b6i);
        // Press and release scale the container; every down and move event sets the brightness
        // from the touch position.
        brightnessSlider.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Y is measured from the slider's top, so a touch at y = 60 on a 300-pixel
                        // bar gives 0.2 and brightness 1 - 0.2 = 0.8. The value is not clamped
                        // here, so dragging past either end gives a fraction below 0 or above 1.
                        brightnessFraction = event.getY() / brightnessSlider.getHeight();
                        brightnessSlider.setFraction(brightnessFraction);
                        ControlCenterConfig.setBrightness(1 - brightnessFraction);
                        animator.removeAllUpdateListeners();
                        animator.cancel();
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                brightnessContainer.setScaleX(valueAnimator.getAnimatedFraction() * 0.05f + 1);
                                brightnessContainer.setScaleY(valueAnimator.getAnimatedFraction() * 0.05f + 1);
                            }
                        });
                        animator.start();
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        animator.removeAllUpdateListeners();
                        animator.cancel();
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                brightnessContainer.setScaleX(1.05f - valueAnimator.getAnimatedFraction() * 0.05f);
                                brightnessContainer.setScaleY(1.05f - valueAnimator.getAnimatedFraction() * 0.05f);
                            }
                        });
                        animator.start();
                        EventLogger.logEvent("ControlCenter_Page_Button_Clicked", "features", "brightness");
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        // Dragging updates the slider and the brightness on every move event,
                        // without any scale effect.
                        brightnessFraction = event.getY() / brightnessSlider.getHeight();
                        brightnessSlider.setFraction(brightnessFraction);
                        ControlCenterConfig.setBrightness(1 - brightnessFraction);
                    }
                    break;
                }
                return true;
            }
        });

        volumeIcon = ((ImageView) view.findViewById(R.id.bco));
        volumeSlider = (ButtonView) view.findViewById(R.id.bcq);
        volumeContainer = (ViewGroup) view.findViewById(R.id.bcp);
        // Same pattern as the brightness slider, but writing the system stream volume.
        volumeSlider.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // The level is truncated: with a maximum of 15 and y = 100 on a 400-pixel
                        // bar, fraction 0.25 gives (int)(0.75 * 15) = 11. FLAG_PLAY_SOUND plays a
                        // tone on each change.
                        volumeFraction = event.getY() / volumeSlider.getHeight();
                        volumeSlider.setFraction(volumeFraction);
                        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, (int) ((1 - volumeFraction) * audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM)), AudioManager.FLAG_PLAY_SOUND);
                        animator.removeAllUpdateListeners();
                        animator.cancel();
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                volumeContainer.setScaleX(valueAnimator.getAnimatedFraction() * 0.05f + 1);
                                volumeContainer.setScaleY(valueAnimator.getAnimatedFraction() * 0.05f + 1);
                            }
                        });
                        animator.start();
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        animator.removeAllUpdateListeners();
                        animator.cancel();
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                volumeContainer.setScaleX(1.05f - valueAnimator.getAnimatedFraction() * 0.05f);
                                volumeContainer.setScaleY(1.05f - valueAnimator.getAnimatedFraction() * 0.05f);
                            }
                        });
                        animator.start();
                        // The speaker icon is only updated on release, not while dragging. It
                        // reads the level back through ControlCenterConfig rather than from
                        // volumeFraction.
                        refreshVolumeIcon();
                        EventLogger.logEvent("ControlCenter_Page_Button_Clicked", "features", "volume");
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        volumeFraction = event.getY() / volumeSlider.getHeight();
                        volumeSlider.setFraction(volumeFraction);
                        // Same mapping as on press, applied on every move event, each with its
                        // sound flag.
                        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, (int) ((1 - volumeFraction) * audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM)), AudioManager.FLAG_PLAY_SOUND);
                    }
                    break;
                }
                return true;
            }

        });

        // Press effect for the whole layout: onPressed and onReleased drive the shared animator on
        // dispatchLayout, so they also cancel any tile animation in progress.
        final DispatchRelativeLayout dispatchLayout = (DispatchRelativeLayout) this.findViewById(R.id.b_u);
        dispatchLayout.setOnDispatchTouchListener(new DispatchRelativeLayout.DispatchTouchListener() {
            @Override
            public void onPressed() {
                animator.removeAllUpdateListeners();
                animator.cancel();
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        dispatchLayout.setScaleX(valueAnimator.getAnimatedFraction() * 0.05f + 1);
                        dispatchLayout.setScaleY(valueAnimator.getAnimatedFraction() * 0.05f + 1);
                    }
                });
                animator.start();
            }

            @Override
            public void onReleased() {
                animator.removeAllUpdateListeners();
                animator.cancel();
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        dispatchLayout.setScaleX(1.05f - valueAnimator.getAnimatedFraction() * 0.05f);
                        dispatchLayout.setScaleY(1.05f - valueAnimator.getAnimatedFraction() * 0.05f);
                    }
                });
                animator.start();
            }
        });

        airplaneButton = findViewById(R.id.d1);
        airplaneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button does not change airplane mode; it only opens the system settings
                // screen for it. The button state comes from ControlCenterConfig.isAirplaneModeOn().
                Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A CanceledException from send is ignored, and the panel is closed either way.
                PendingIntent pendingAirplaneIntent = PendingIntent.getActivity(AppContextHolder.getAppContext(), 0, intent, 0);
                try {
                    pendingAirplaneIntent.send();
                } catch (PendingIntent.CanceledException e) {
                }
                ControlCenterController.getInstance().hideControlPanel();
                ControlCenterController.getInstance().showFloatIcon();
                EventLogger.logEvent("ControlCenter_Page_Button_Clicked", "features", "airmode");
            }
        });
        // Initial state comes from ControlCenterConfig.isAirplaneModeOn().
        refreshAirplaneMode();

        mobileDataButton = findViewById(R.id.abk);
        mobileDataButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the wireless settings screen; the tile's lit state comes from
                // AdConfigChecker.isEnabled() in refreshMobileData.
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(AppContextHolder.getAppContext(), 0, intent, 0);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                }
                ControlCenterController.getInstance().hideControlPanel();
                ControlCenterController.getInstance().showFloatIcon();
                EventLogger.logEvent("ControlCenter_Page_Button_Clicked", "features", "data");
            }
        });
        refreshMobileData();


        wifiButton = findViewById(R.id.bei);
        wifiButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tile is repainted for the opposite of the current state before toggleWifi
                // runs, so it shows the expected result at once; a later refreshAll reads the
                // actual state back.
                refreshWifi(!ControlCenterConfig.isWifiEnabled());
                EventLogger.logEvent("ControlCenter_Page_Button_Clicked", "features", "wifi");
                ControlCenterConfig.toggleWifi();
            }
        });
        refreshWifi(ControlCenterConfig.isWifiEnabled());

        bluetoothButton = findViewById(R.id.l2);
        bluetoothButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as wifi: repaint for the negated state, then toggle.
                refreshBluetooth(!ControlCenterConfig.isBluetoothEnabled());
                ControlCenterConfig.toggleBluetooth();
                EventLogger.logEvent("ControlCenter_Page_Button_Clicked", "features", "bluetooth");
            }
        });
        refreshBluetooth(ControlCenterConfig.isBluetoothEnabled());

        // Auto-rotate and do-not-disturb follow the flashlight's press pattern and act only on
        // ACTION_UP.
        autoRotateButton = ((ImageView) findViewById(R.id.awq));
        autoRotateButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        animator.removeAllUpdateListeners();
                        animator.cancel();
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                autoRotateButton.setScaleX(valueAnimator.getAnimatedFraction() * 0.05f + 1);
                                autoRotateButton.setScaleY(valueAnimator.getAnimatedFraction() * 0.05f + 1);
                            }
                        });
                        animator.start();
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        // Toggle first so refreshAutoRotate reads the new state.
                        ControlCenterConfig.toggleAutoRotate();
                        refreshAutoRotate();
                        animator.removeAllUpdateListeners();
                        animator.cancel();
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                autoRotateButton.setScaleX(1.05f - valueAnimator.getAnimatedFraction() * 0.05f);
                                autoRotateButton.setScaleY(1.05f - valueAnimator.getAnimatedFraction() * 0.05f);
                            }
                        });
                        animator.start();
                        EventLogger.logEvent("ControlCenter_Page_Button_Clicked", "features", "AutoRotate");
                    }
                    break;
                }
                return true;
            }
        });
        refreshAutoRotate();

        notDisturbButton = ((ImageView) findViewById(R.id.b24));
        notDisturbButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        animator.removeAllUpdateListeners();
                        animator.cancel();
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                notDisturbButton.setScaleX(valueAnimator.getAnimatedFraction() * 0.05f + 1);
                                notDisturbButton.setScaleY(valueAnimator.getAnimatedFraction() * 0.05f + 1);
                            }
                        });
                        animator.start();
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        // Toggle first so refreshNotDisturb reads the new value of isSilentMode().
                        ControlCenterConfig.toggleSilentMode();
                        refreshNotDisturb();
                        animator.removeAllUpdateListeners();
                        animator.cancel();
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                notDisturbButton.setScaleX(1.05f - valueAnimator.getAnimatedFraction() * 0.05f);
                                notDisturbButton.setScaleY(1.05f - valueAnimator.getAnimatedFraction() * 0.05f);
                            }
                        });
                        animator.start();
                        EventLogger.logEvent("ControlCenter_Page_Button_Clicked", "features", "NotDisturb");
                    }
                    break;
                }
                return true;
            }
        });
        refreshNotDisturb();

        findViewById(R.id.v7).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("ControlCenter_Page_Button_Clicked", "features", "default");
                // Opens ModeSelectActivity in mode 3, marked as coming from this panel; CLEAR_TASK
                // clears the task it is started in.
                Intent intent = new Intent(AppContextHolder.getAppContext(), ModeSelectActivity.class);
                intent.putExtra("EXTRA_KEY_ACTIVITY_MODE", 3);
                intent.putExtra("EXTRA_KEY_FROM_SYSTEM_SHORTCUT_CENTER", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(AppContextHolder.getAppContext(), 0, intent, 0);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                } finally {
                    // PendingIntents are matched by intent and request code, not by extras, and
                    // with flags 0 getActivity returns an existing match unchanged. The mode 0, 2
                    // and 3 launches of ModeSelectActivity all use request code 0, so cancelling
                    // after send keeps a later launch from delivering an earlier mode.
                    pendingIntent.cancel();
                }
                ControlCenterController.getInstance().hideControlPanel();
                ControlCenterController.getInstance().showFloatIcon();
            }
        });

        contentLayout = (RelativeLayout) findViewById(R.id.bx);
        // Pushes the content below the status bar by its height in pixels.
        contentLayout.setTranslationY(StatusBarUtils.getStatusBarHeight(context));

        panelAnimator = new ControlCenterMusicCard(findViewById(R.id.ain));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the loader session if one is set and destroys every NativeAd4 in disposables;
        // clearing the list keeps a later detach from destroying them a second time.
        if (lifecycleSession != null) {
            lifecycleSession.cancel();
        }

        lifecycleSession = null;
        for (NativeAd4 ad : disposables) {
            ad.destroy();
        }
        disposables.clear();
    }

    /**
     * 一次更新所有状态
     */
    public void refreshAll() {
        // Calls each tile's refresh; wifi and bluetooth get the state read here, the others read
        // it themselves.
        refreshFlashlight();
        refreshMobileData();
        refreshAirplaneMode();
        refreshAutoRotate();
        refreshNotDisturb();
        refreshWifi(ControlCenterConfig.isWifiEnabled());
        refreshBluetooth(ControlCenterConfig.isBluetoothEnabled());

        refreshVolumeIcon();
        // Sliders hold fractions from the top, so the stored values are inverted: brightness 0.8
        // gives fraction 0.2.
        brightnessSlider.setFraction(1 - ControlCenterConfig.getBrightness());
        volumeSlider.setFraction(1 - ControlCenterConfig.getVolumeFraction());

        panelAnimator.refresh();
        // Empties contentLayout on every refresh.
        contentLayout.removeAllViews();
    }

    /**
     * 根据静音与否更新图标
     */
    private void refreshVolumeIcon() {
        // Any level below 0.001 counts as silent; the level is read from ControlCenterConfig, not
        // from the slider.
        if (ControlCenterConfig.getVolumeFraction() < 0.001F) {
            volumeIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.a4n, null));
        } else {
            volumeIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.a4m, null));
        }
    }

    /**
     * 更新wifi状态
     *
     * @param isWifiOn wifi开关状态
     */
    private void refreshWifi(boolean isWifiOn) {
        // R.drawable.vd is fetched on each call and tinted: on uses R.color.r0 with SRC_ATOP and
        // full opacity, off uses R.color.q7 with DST_ATOP and alpha 0.59. Mobile data, bluetooth
        // and airplane mode follow the same scheme with their own on colors.
        final Drawable drawable = getResources().getDrawable(R.drawable.vd);
        if (isWifiOn) {
            drawable.setColorFilter(getResources().getColor(R.color.r0), PorterDuff.Mode.SRC_ATOP);
            wifiButton.setAlpha(1f);
        } else {
            drawable.setColorFilter(getResources().getColor(R.color.q7), PorterDuff.Mode.DST_ATOP);
            wifiButton.setAlpha(0.59f);
        }
        wifiButton.setBackgroundDrawable(drawable);
    }

    /**
     * 更新底部移动网络操作按钮状态
     */
    private void refreshMobileData() {
        final Drawable drawable = getResources().getDrawable(R.drawable.vd);
        // The lit state follows AdConfigChecker.isEnabled(), with R.color.iu as the on color.
        if (AdConfigChecker.isEnabled()) {
            drawable.setColorFilter(getResources().getColor(R.color.iu),
                    PorterDuff.Mode.SRC_ATOP);
            mobileDataButton.setAlpha(1f);
        } else {
            drawable.setColorFilter(getResources().getColor(R.color.q7),
                    PorterDuff.Mode.DST_ATOP);
            mobileDataButton.setAlpha(0.59f);
        }
        mobileDataButton.setBackgroundDrawable(drawable);
    }

    /**
     * 更新底部蓝牙操作按钮状态
     */
    private void refreshBluetooth(boolean isBluetoothOn) {
        // On a device with no default Bluetooth adapter the tile is left untouched and keeps the
        // background from the layout.
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            final Drawable drawable = getResources().getDrawable(R.drawable.vd);
            if (isBluetoothOn) {
                drawable.setColorFilter(getResources().getColor(R.color.d9), PorterDuff.Mode.SRC_ATOP);
                bluetoothButton.setAlpha(1f);
            } else {
                drawable.setColorFilter(getResources().getColor(R.color.q7), PorterDuff.Mode.DST_ATOP);
                bluetoothButton.setAlpha(0.59f);
            }
            bluetoothButton.setBackgroundDrawable(drawable);
        }
    }

    /**
     * 更新底部飞行模式按钮状态
     */
    private void refreshAirplaneMode() {
        final Drawable drawable = getResources().getDrawable(R.drawable.vd);
        // The on color is R.color.a1.
        if (ControlCenterConfig.isAirplaneModeOn()) {
            drawable.setColorFilter(getResources().getColor(R.color.a1), PorterDuff.Mode.SRC_ATOP);
            airplaneButton.setAlpha(1f);
        } else {
            drawable.setColorFilter(getResources().getColor(R.color.q7), PorterDuff.Mode.DST_ATOP);
            airplaneButton.setAlpha(0.59f);
        }
        airplaneButton.setBackgroundDrawable(drawable);
    }

    /**
     * 更新免打扰按钮状态
     */
    private void refreshNotDisturb() {
        // In silent mode the icon is tinted R.color.ow on the xe background; otherwise it is white
        // on xd. The xe background marks the active state here and for the flashlight.
        final Drawable drawable = VectorDrawableCompat.create(getResources(), R.drawable.xv, null);
        if (ControlCenterConfig.isSilentMode()) {
            drawable.setColorFilter(getResources().getColor(R.color.ow), PorterDuff.Mode.SRC_ATOP);
            notDisturbButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.xe));
        } else {
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            notDisturbButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.xd));
        }
        notDisturbButton.setImageDrawable(drawable);
    }

    /**
     * 更新旋转锁定按钮状态
     */
    private void refreshAutoRotate() {
        final Drawable drawable = VectorDrawableCompat.create(getResources(), R.drawable.te, null);
        // Reversed from the other tiles: auto-rotate on gives a white icon on xd, off gives
        // R.color.nt on xe, so rotation lock is what is shown as active.
        if (ControlCenterConfig.isAutoRotateOn()) {
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            autoRotateButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.xd));
        } else {
            drawable.setColorFilter(getResources().getColor(R.color.nt), PorterDuff.Mode.SRC_ATOP);
            autoRotateButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.xe));
        }
        autoRotateButton.setImageDrawable(drawable);
    }

    /**
     * 更新底部手电筒按钮状态
     */
    private void refreshFlashlight() {
        Drawable drawable = VectorDrawableCompat.create(getResources(), R.drawable.hi, null);

        // On: R.color.hn icon on xe; off: white icon on xd. This tile uses setBackgroundResource
        // rather than setBackgroundDrawable.
        if (FlashlightManager.getInstance().isOn()) {
            drawable.setColorFilter(getResources().getColor(R.color.hn), PorterDuff.Mode.SRC_ATOP);
            flashlightButton.setBackgroundResource(R.drawable.xe);
        } else {
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            flashlightButton.setBackgroundResource(R.drawable.xd);
        }

        flashlightButton.setImageDrawable(drawable);
    }

    /**
     * 开关闪光灯
     */
    private void toggleFlashlight() {
        // Turning off happens at once, and release is posted to the main handler so it runs after
        // this touch handler returns. The overlay window is then removed, with any failure
        // ignored, and the field is set to null so the next turn-on adds a new one.
        if (FlashlightManager.getInstance().isOn()) {
            FlashlightManager.getInstance().turnOff();
            ThreadManager.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    FlashlightManager.getInstance().release();
                }
            });
            if (flashlightOverlay != null) {
                try {
                    windowManager.removeViewImmediate(flashlightOverlay);
                } catch (Exception e) {

                }
                flashlightOverlay = null;
            }

        } else {
            // Adds a 1x1 pixel window at the top-left corner only if none exists.
            // FLAG_NOT_TOUCH_MODAL lets touches outside it reach other windows and
            // FLAG_NOT_FOCUSABLE keeps it from taking input focus; the window type comes from
            // ResourceUtils.selectForApi26. If addView throws, the error is swallowed but
            // flashlightOverlay stays set, so the turn-off path later hits the caught
            // removeViewImmediate.
            if (flashlightOverlay == null) {
                flashlightOverlay = new RelativeLayout(AppContextHolder.getAppContext());
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.type = ResourceUtils.selectForApi26(WindowManager.LayoutParams.TYPE_PHONE);
                lp.format = PixelFormat.RGBA_8888;
                lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                lp.gravity = Gravity.START | Gravity.TOP;
                lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                lp.width = 1;
                lp.height = 1;
                lp.x = 0;
                lp.y = 0;
                flashlightOverlay.setLayoutParams(lp);
                try {
                    windowManager.addView(flashlightOverlay, lp);
                } catch (Throwable ignore) {
                }
            }

            // Init and turn-on are posted to the main handler, so they run after the current touch
            // handler returns, after the refreshFlashlight call that follows toggleFlashlight; the
            // button is refreshed again once they have run. The light only turns on when
            // initFlashlight reports success.
            ThreadManager.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (FlashlightManager.getInstance().initFlashlight()) {
                        FlashlightManager.getInstance().turnOn();
                    }
                    refreshFlashlight();
                }
            });
            // Requests a redraw of the overlay view whether or not addView succeeded.
            flashlightOverlay.invalidate();
        }
    }

    private void openCalculator() {
        String calculatorPkg = ChosenAppPrefs.loadCalculator().packageName;
        // An empty package name, or one with no launch intent (uninstalled), falls back to
        // ModeSelectActivity in mode 2. Otherwise the installed calculator's launch intent is used.
        Intent intent = TextUtils.isEmpty(calculatorPkg) ? null
                : getContext().getPackageManager().getLaunchIntentForPackage(calculatorPkg);
        if (intent == null) {
            intent = new Intent(AppContextHolder.getAppContext(), ModeSelectActivity.class);
            intent.putExtra("EXTRA_KEY_ACTIVITY_MODE", 2);
            intent.putExtra("EXTRA_KEY_FROM_SYSTEM_SHORTCUT_CENTER", true);
        }

        // setFlags replaces any flags the launch intent already carried with NEW_TASK and
        // CLEAR_TASK; NEW_TASK is needed to start an activity from outside an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, intent, 0);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
        } finally {
            // Cancelled after send for the same reason as the mode 3 button: the fallback launches
            // share request code 0 and differ only in extras.
            pendingIntent.cancel();
        }
    }

    private void openClock() {
        String clockPkg = ChosenAppPrefs.loadAlarm().packageName;
        // An empty package name, or one with no launch intent (uninstalled), falls back to
        // ModeSelectActivity in mode 0. Otherwise the installed clock's launch intent is used.
        Intent intent = TextUtils.isEmpty(clockPkg) ? null
                : getContext().getPackageManager().getLaunchIntentForPackage(clockPkg);
        if (intent == null) {
            intent = new Intent(getContext(), ModeSelectActivity.class);
            intent.putExtra("EXTRA_KEY_ACTIVITY_MODE", 0);
            intent.putExtra("EXTRA_KEY_FROM_SYSTEM_SHORTCUT_CENTER", true);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Same flags and PendingIntent handling as openCalculator, with the fallback intent built
        // from getContext() rather than the application context.
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, intent, 0);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {

        } finally {
            pendingIntent.cancel();
        }
    }

    /**
     * 第三方调用camera
     */
    private void openCamera() {
        // Starts an app that handles ACTION_IMAGE_CAPTURE, with no output location extra; unlike
        // the launches above, this PendingIntent is not cancelled after sending.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, intent, 0);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
        }
    }
}

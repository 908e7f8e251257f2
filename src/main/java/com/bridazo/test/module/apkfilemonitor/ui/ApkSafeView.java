/*
 * Shows a result panel for an APK file judged safe, laid out as a full-width window pinned to the
 * top of the screen. setSecurityInfo fills the icon and label from the archive at the info's path
 * and wires the install button; the window params built in initView are kept for whoever adds the
 * view to the window manager. Attaching the view marks the panel as showing. dismiss slides it up
 * and removes it, either after the install button starts the installer or on back, where the
 * result is also recorded.
 */
package com.bridazo.test.module.apkfilemonitor.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerio.device.clean.security.HSSecurityInfo;
import com.selrotor.booster.R;
import com.selrotor.booster.SecurityResultManager;
import com.selrotor.booster.EventLogger;
import com.selrotor.booster.ResourceUtils;
import com.selrotor.booster.DebugLogger;
import com.selrotor.booster.AppContextHolder;

import java.io.File;

/**
 * 安装包非威胁文件 View
 */
public class ApkSafeView extends LinearLayout {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * True from attachment until the first dismiss; it keeps a second dismiss, such as the one
     * from the key-up after a back key-down, from animating again or removing the view twice.
     */
    private boolean showing;

    private Handler handler = new Handler();

    private ImageView iconView;
    private TextView appNameView;
    private View installButton;
    private TextView descriptionView;
    private HSSecurityInfo securityInfo;

    public ApkSafeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public ApkSafeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {

        // The layout is inflated into this view before the lookups below so findViewById can find
        // the child views.
        LayoutInflater.from(context).inflate(R.layout.el, this);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // Overlay window type passed through ResourceUtils.selectForApi26; these params are kept
        // in layoutParams for use when the view is added to the window manager.
        layoutParams.type = ResourceUtils.selectForApi26(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        // Focusable, so back reaches dispatchKeyEvent; touches outside it still go to the window
        // behind.
        layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        iconView = findViewById(R.id.ee);
        appNameView = findViewById(R.id.b63);
        installButton = findViewById(R.id.abj);
        descriptionView = findViewById(R.id.b9i);
    }

    /**
     * Must be called before the install button is tapped or a back-key dismiss records the result,
     * since both use the info set here. The path is captured as a final local for the click
     * listener.
     */
    public void setSecurityInfo(HSSecurityInfo securityInfo) {
        this.securityInfo = securityInfo;
        final String path = securityInfo.getPath();
        installButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The installer is started from the application context rather than an activity,
                // so the new-task flag is required.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                AppContextHolder.getAppContext().startActivity(intent);
                // Passing false dismisses without recording the result, unlike the back-key path.
                dismiss(false);
                EventLogger.logEvent("Security_ResultSafeApk_BtnInstall_Clicked");
            }
        });

        PackageManager pm = getContext().getPackageManager();
        // Parses the archive on disk; null means it could not be read, and the icon and name then
        // keep whatever the layout shows.
        PackageInfo packageInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if(packageInfo != null){
            ApplicationInfo appInfo = packageInfo.applicationInfo;

            /**ApplicationInfo的成员变量sourceDir存储安装包路径**/
            appInfo.sourceDir = path;
            appInfo.publicSourceDir = path;

            // loadIcon and loadLabel read the archive's resources through the source paths set
            // above, which is why those paths are filled in first.
            iconView.setImageDrawable(appInfo.loadIcon(pm));
            // The label is formatted into a string resource and then parsed as HTML, so markup in
            // that resource is rendered in the name view.
            String appName = getContext().getString(R.string.i2, appInfo.loadLabel(pm));
            appNameView.setText(Html.fromHtml(appName));
            DebugLogger.debug("xzx", "ApkSafeView setSecurityInfo appName:" + appName);
        }

    }

    private void dismiss(final boolean recordResult) {
        if (showing) {
            showing = false;
            // Drops anything queued on the handler so nothing runs against the view after it
            // starts leaving.
            handler.removeCallbacksAndMessages(null);
            // Slides from its resting position to minus its own height, e.g. a 240 px panel moves
            // up to -240 px over 300 ms, ending just above the top edge.
            ObjectAnimator animator = ObjectAnimator.ofFloat(ApkSafeView.this, "translationY", 0, -getHeight());
            animator.setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The result is recorded and the view removed only once the slide finishes, so
                    // the panel stays visible during the animation.
                    if (recordResult) {
                        SecurityResultManager.getInstance().recordResult(securityInfo);
                    }
                    windowManager.removeViewImmediate(ApkSafeView.this);
                }
            });
            animator.start();

        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showing = true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both key-down and key-up; only the first of these gets past
        // dismiss's showing check. Other keys go to the children as usual.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dismiss(true);
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
    
}

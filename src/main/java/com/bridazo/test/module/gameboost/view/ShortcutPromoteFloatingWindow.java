package com.bridazo.test.module.gameboost.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridazo.test.module.gameboost.GameBoostPopActivity;
import com.selrotor.booster.AppIconLoader2;
import com.selrotor.booster.AppUsageRecord;
import com.selrotor.booster.CollageIconBuilder;
import com.selrotor.booster.GameBoostProvider;
import com.selrotor.booster.R;
import com.selrotor.booster.ResourceUtils;
import com.selrotor.booster.ShortcutUtils;
import com.selrotor.booster.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner over the home screen, shown when the user leaves a game, offering to put the Game Box
 * shortcut (GameBoostPopActivity) on the home screen; its icon is a collage of the listed games.
 * Inflated from R.layout.i9, which holds this view alone, so it builds its own content.
 */
public class ShortcutPromoteFloatingWindow extends LinearLayout {

    private WindowManager windowManager;

    public ShortcutPromoteFloatingWindow(Context context) {
        this(context, null);
    }

    public ShortcutPromoteFloatingWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        int padding = ResourceUtils.dpToPx(context, 16);
        setPadding(padding, padding, padding, padding);

        TextView text = new TextView(context);
        text.setText(R.string.game_boost_promote_text);
        addView(text);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button close = new Button(context);
        close.setText(R.string.game_boost_promote_close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(close);
        Button add = new Button(context);
        add.setText(R.string.game_boost_promote_add);
        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addShortcut();
                dismiss();
            }
        });
        buttons.addView(add);
        addView(buttons);
    }

    /**
     * Over other apps it needs the overlay permission; without it nothing is shown.
     */
    @SuppressWarnings("deprecation")
    public void show() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())) {
            return;
        }
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;
        windowManager.addView(this, params);
    }

    private void dismiss() {
        if (windowManager != null && ViewCompat.isAttachedToWindow(this)) {
            windowManager.removeView(this);
        }
    }

    private void addShortcut() {
        Context context = getContext();
        List<Bitmap> icons = new ArrayList<>();
        for (AppUsageRecord record : GameBoostProvider.getUsageRecords()) {
            Drawable icon = AppIconLoader2.loadAppIcon(record.packageName);
            if (icon != null) {
                icons.add(ResourceUtils.drawableToBitmap(icon));
            }
            if (icons.size() == 4) {
                break;
            }
        }
        Bitmap shortcutIcon = CollageIconBuilder.createCollage(context, icons);
        if (shortcutIcon == null) {
            shortcutIcon = ResourceUtils.drawableToBitmap(context.getApplicationInfo().loadIcon(context.getPackageManager()));
        }
        Intent intent = new Intent(context, GameBoostPopActivity.class);
        ShortcutUtils.addShortcut(context, intent, shortcutIcon, context.getString(R.string.game_boost_shortcut_title));
        ToastUtils.showToast(context.getString(R.string.rf));
    }
}

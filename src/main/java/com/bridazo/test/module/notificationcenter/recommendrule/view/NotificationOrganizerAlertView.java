package com.bridazo.test.module.notificationcenter.recommendrule.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrotor.booster.EventLogger;
import com.selrotor.booster.NotificationOrganizerActivity;
import com.selrotor.booster.R;
import com.selrotor.booster.ResourceUtils;

/**
 * An alert laid over the screen when the user unlocks the device, recommending the notification
 * organizer. Its button opens the organizer; tapping outside the card closes it.
 */
public class NotificationOrganizerAlertView extends LinearLayout {

    private final WindowManager windowManager;
    private boolean shown;

    public NotificationOrganizerAlertView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView message = new TextView(context);
        message.setTextColor(Color.WHITE);
        message.setGravity(Gravity.CENTER);
        message.setText(R.string.organizer_alert_message);
        addView(message);

        Button action = new Button(context);
        action.setText(R.string.organizer_alert_action);
        action.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(getContext(), NotificationOrganizerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("EXTRA_ENTER_ORGANIZER_BLOCK_ORIGIN_NAME", "UserPresent");
                getContext().startActivity(intent);
                EventLogger.logEvent("Content_Clicked", "Placement_Content", "UserPresent_NotificationOrganizer");
            }
        });
        addView(action);
    }

    public void show() {
        if (shown) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = ResourceUtils.selectForApi26(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        try {
            windowManager.addView(this, params);
            shown = true;
            EventLogger.logEvent("Content_Viewed", "Placement_Content", "UserPresent_NotificationOrganizer");
        } catch (RuntimeException e) {
            // Without the overlay permission there is nothing to show.
        }
    }

    public void dismiss() {
        if (shown) {
            windowManager.removeViewImmediate(this);
            shown = false;
        }
    }
}

package com.bridazo.test.module.notificationcenter.homepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrotor.booster.R;

/**
 * Shown on the private tab before any app is marked private: it explains the tab and offers a
 * button to choose the apps.
 */
public class PrivateMessageSelectAppsView extends LinearLayout {

    /** Hears the select-apps button. */
    public interface SelectAppsListener {
        void onSelectAppsClick();
    }

    private SelectAppsListener listener;

    public PrivateMessageSelectAppsView(Context context) {
        this(context, null);
    }

    public PrivateMessageSelectAppsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        TextView message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setText(R.string.organizer_select_apps);
        addView(message);
        Button button = new Button(context);
        button.setText(R.string.organizer_select_apps_action);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (listener != null) {
                    listener.onSelectAppsClick();
                }
            }
        });
        addView(button);
    }

    public void setOnSelectAppsButtonClickListener(SelectAppsListener listener) {
        this.listener = listener;
    }
}

package com.bridazo.test.module.appprotect.disguise;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrotor.booster.R;

/**
 * Fake crash screen laid over a disguised app: "<app> has stopped" with an OK button. OK alone
 * sends the user home as a real crash would; a long press on OK brings up the slide bar that
 * reveals the lock page.
 */
public class DisguiseAppView extends FrameLayout {

    private final TextView messageView;
    private final TextView okButton;
    private final SlideBarView slideBar;
    private String appLabel;
    private boolean showing;

    public DisguiseAppView(Context context) {
        this(context, null);
    }

    public DisguiseAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        int padding = (int) (24 * getResources().getDisplayMetrics().density);

        LinearLayout dialog = new LinearLayout(context);
        dialog.setOrientation(LinearLayout.VERTICAL);
        dialog.setBackgroundColor(Color.WHITE);
        dialog.setPadding(padding, padding, padding, padding / 2);
        messageView = new TextView(context);
        messageView.setTextColor(Color.BLACK);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        dialog.addView(messageView);
        okButton = new TextView(context);
        okButton.setText(android.R.string.ok);
        okButton.setGravity(Gravity.END);
        okButton.setPadding(padding, padding, 0, 0);
        dialog.addView(okButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LayoutParams dialogParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        dialogParams.setMargins(padding, 0, padding, 0);
        addView(dialog, dialogParams);

        slideBar = new SlideBarView(context);
        slideBar.setVisibility(GONE);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        barParams.setMargins(padding, 0, padding, padding * 2);
        addView(slideBar, barParams);

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        okButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                slideBar.setVisibility(VISIBLE);
                return true;
            }
        });
    }

    public void setSlideSuccessfullyListener(SlideBarView.SlideListener listener) {
        slideBar.setSlideListener(listener);
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
        messageView.setText(getResources().getString(R.string.disguise_app_stopped, appLabel));
        slideBar.setVisibility(GONE);
    }

    /**
     * Called once the cover's window has been added.
     */
    public void show(String appLabel) {
        setAppLabel(appLabel);
        showing = true;
    }

    public void hide() {
        showing = false;
        slideBar.setVisibility(GONE);
    }

    public boolean isShowing() {
        return showing;
    }

    public void onLanguageChanged() {
        okButton.setText(android.R.string.ok);
        if (appLabel != null) {
            setAppLabel(appLabel);
        }
    }
}

// Stand-in for the Facebook Audience Network SDK's AudienceNetworkActivity: the full-screen screen
// on which the SDK shows an interstitial or a rewarded video, so the app's screen below pauses and
// resumes as on a device. The stand-in's screen is plain: one word and a close button; no video
// plays and nothing is earned.
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Covers the screen with a shown ad; the ad hears it displayed, and dismissed when the user closes
 * it (the close button or back).
 */
public class AudienceNetworkActivity extends Activity {

    /** What the shown ad hears from its screen. */
    interface Screen {
        void onDisplayed();

        void onDismissed();
    }

    private static final String EXTRA_SCREEN = "screen";
    private static final Map<Integer, Screen> screens = new HashMap<>();
    private static int lastId;

    /** Opens a screen for the ad; the ad's context may be the application's. */
    static void open(Context context, Screen screen) {
        int id;
        synchronized (screens) {
            id = ++lastId;
            screens.put(id, screen);
        }
        context.startActivity(new Intent(context, AudienceNetworkActivity.class)
                .putExtra(EXTRA_SCREEN, id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout page = new FrameLayout(this);
        page.setBackgroundColor(Color.DKGRAY);
        TextView word = new TextView(this);
        word.setText("Ad");
        word.setTextColor(Color.WHITE);
        page.addView(word, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        page.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(page);
        Screen screen = screen(false);
        // A screen made again (its state restored) told its ad already.
        if (savedInstanceState == null && screen != null) {
            screen.onDisplayed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        Screen screen = screen(true);
        if (screen != null) {
            screen.onDismissed();
        }
    }

    private Screen screen(boolean remove) {
        Integer id = getIntent().getIntExtra(EXTRA_SCREEN, 0);
        synchronized (screens) {
            return remove ? screens.remove(id) : screens.get(id);
        }
    }
}

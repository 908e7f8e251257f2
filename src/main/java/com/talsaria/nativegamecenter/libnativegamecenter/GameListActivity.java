/*
 * Screen that shows the game list layout. onCreate lays the content out behind the system bars
 * with a transparent status bar, and onResume reloads the GameListLayout each time the screen
 * returns. launch stores the placement ids in the static GameCenterConfig field before starting
 * this activity.
 */
package com.talsaria.nativegamecenter.libnativegamecenter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.selrotor.booster.BaseAppCompatActivity;
import com.selrotor.booster.GameCenterConfig;
import com.selrotor.booster.PlacementType;
import com.selrotor.booster.R;
import android.support.v4.view.ViewCompat;

import java.util.HashMap;

public class GameListActivity extends BaseAppCompatActivity {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_list_layout);
        // On API 21 and up, the window clears the translucent-navigation flag and requests a
        // stable, full-screen layout (1280). On API 19 and 20, the content's first child stops
        // fitting system windows.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(134217728);
            window.getDecorView().setSystemUiVisibility(1280);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View childView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            if (childView != null) {
                ViewCompat.setFitsSystemWindows(childView, false);
            }
        }
        // Must run after the visibility set above, because it ORs the light-icon flag onto the
        // current value instead of replacing it.
        applyStatusBarStyle();
    }

    @TargetApi(21)
    void setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            // Integer.MIN_VALUE is the flag that lets the window draw system bar backgrounds,
            // which setStatusBarColor needs. The translucent-status flag is cleared, and color 0
            // makes the bar fully transparent.
            window.addFlags(Integer.MIN_VALUE);
            window.clearFlags(67108864);
            window.setStatusBarColor(0);
        }
    }

    public void applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= 23) {
            setTransparentStatusBar();
            View decorView = getWindow().getDecorView();
            // Dark status bar icons on the light background
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 8192);
            return;
        }
        setTransparentStatusBar();
    }

    public void onResume() {
        super.onResume();
        ((GameListLayout) findViewById(R.id.container_view)).reload();
    }

    public static void launch(Context context, HashMap<PlacementType, String> placementIds) {
        GameCenterConfig.placementIds = placementIds;
        Intent intent = new Intent();
        // A context that is not an activity has no task to start into, so FLAG_ACTIVITY_NEW_TASK
        // is added.
        if (!(context instanceof Activity)) {
            intent.addFlags(268435456);
        }
        intent.setClass(context, GameListActivity.class);
        context.startActivity(intent);
    }
}

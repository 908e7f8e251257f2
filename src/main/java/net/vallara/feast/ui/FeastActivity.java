package net.vallara.feast.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selrotor.booster.BaseAppCompatActivity;
import com.selrotor.booster.EventTracker2;
import com.selrotor.booster.FeastBeanLoader;
import com.selrotor.booster.FeastGameModel;
import com.selrotor.booster.FeastModel;
import com.selrotor.booster.FeastNewsModel;
import com.selrotor.booster.GameCenterConfig;
import com.selrotor.booster.PlacementType;

import java.util.HashMap;

import net.vallara.feast.model.request.FeastListResponse;

/**
 * Shows one feast of the feast list, found by its cpid: an H5 game or a news page. Games load
 * their ads from the placements in GameCenterConfig. A feast the list does not name closes the
 * screen at once.
 */
public class FeastActivity extends BaseAppCompatActivity {
    private static final String EXTRA_CPID = "EXTRA_CPID";
    private static final String EXTRA_ENTRANCE = "EXTRA_ENTRANCE";
    private static final String ENTRANCE_HOME = "HomeEntry";

    private FeastView feastView;

    /**
     * Opens a game of the native game center; entrance names where it was tapped.
     */
    public static void start(Context context, int cpid, String entrance) {
        Intent intent = new Intent(context, FeastActivity.class)
                .putExtra(EXTRA_CPID, cpid)
                .putExtra(EXTRA_ENTRANCE, entrance);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the game center the home screen links to, with the ad placements its games use.
     */
    public static void startGameCenter(Context context, int cpid, HashMap<PlacementType, String> placementIds) {
        GameCenterConfig.placementIds = placementIds;
        start(context, cpid, ENTRANCE_HOME);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int cpid = getIntent().getIntExtra(EXTRA_CPID, 0);
        FeastListResponse.DataBean.FeastBean bean = FeastBeanLoader.findFeastBean(this, cpid);
        if (bean == null) {
            finish();
            return;
        }
        FeastModel model = "game".equals(bean.getType())
                ? new FeastGameModel(bean, GameCenterConfig.placementIds)
                : new FeastNewsModel(bean);
        feastView = new FeastView(this);
        setContentView(feastView);
        EventTracker2.get(cpid).trackEvent("Feast_Detail_Show", getIntent().getStringExtra(EXTRA_ENTRANCE), null);
        final int shownCpid = cpid;
        feastView.show(this, model, new FeastView.Listener() {
            @Override
            public void onGameFinished() {
                EventTracker2.get(shownCpid).trackEvent("Feast_Game_Finished");
            }

            @Override
            public void onCloseRequested() {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (feastView != null) {
            feastView.getWebView().onResume();
        }
    }

    @Override
    protected void onPause() {
        if (feastView != null) {
            feastView.getWebView().onPause();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (feastView == null || !feastView.goBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (feastView != null) {
            feastView.release();
        }
        super.onDestroy();
    }
}

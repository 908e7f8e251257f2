package com.selrotor.booster;

import android.content.Context;

import net.vallara.feast.model.request.FeastListResponse;

/**
 * Looks up the game center's entries in the feast list: the icon of a game center the home screen
 * links to, and the games the native game center lists. Neither lookup returns null.
 */
public class GameCenterInfo {
    private final FeastListResponse.DataBean.FeastBean feast;

    private GameCenterInfo(FeastListResponse.DataBean.FeastBean feast) {
        this.feast = feast;
    }

    public static GameCenterInfo get(Context context, int cpid) {
        return new GameCenterInfo(FeastBeanLoader.findFeastBean(context, cpid));
    }

    public static GameInfo loadGameInfo(Context context, int id) {
        return new GameInfo(id, FeastBeanLoader.findFeastBean(context, id));
    }

    /**
     * "" when the feast list does not name this game center, so the home screen keeps its own
     * icon.
     */
    public String getIconUrl() {
        return feast == null || feast.getIconUrl() == null ? "" : feast.getIconUrl();
    }
}

package com.selrotor.booster;

import net.vallara.feast.model.request.FeastListResponse;

/**
 * One game of the native game center, as its list cards show it. The id is the game's feast cpid,
 * which FeastActivity opens. A game the feast list does not name has its id alone.
 */
public class GameInfo {
    private final int id;
    private final FeastListResponse.DataBean.FeastBean feast;

    GameInfo(int id, FeastListResponse.DataBean.FeastBean feast) {
        this.id = id;
        this.feast = feast;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return feast == null ? "" : feast.getName();
    }

    /**
     * The genre shown under the title.
     */
    public String getType() {
        return feast == null ? "" : feast.getCategory();
    }

    public String getImageUrl() {
        return feast == null ? null : feast.getImageUrl();
    }

    public String getThumbnailUrl() {
        return feast == null ? null : feast.getThumbnailUrl();
    }

    @Override
    public String toString() {
        return "GameInfo{id=" + id + ", title=" + getTitle() + ", type=" + getType() + "}";
    }
}

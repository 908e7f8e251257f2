package com.selrotor.booster;

import java.util.Map;

import net.vallara.feast.model.request.FeastListResponse;

/**
 * An H5 game, with the ad placements its ads load from.
 */
public class FeastGameModel extends FeastModel {
    private final Map<PlacementType, String> placementIds;

    public FeastGameModel(FeastListResponse.DataBean.FeastBean feastBean, Map<PlacementType, String> placementIds) {
        super(feastBean);
        this.placementIds = placementIds;
    }

    /**
     * 1 when the game shows ads of its own (see FlagUtils).
     */
    public int getAdSwitch() {
        return getFeastBean().getAdSwitch();
    }

    /**
     * null when the game center was opened without a placement of this type.
     */
    public String getAdPlacement(PlacementType type) {
        return placementIds == null ? null : placementIds.get(type);
    }

    public String getGameName() {
        return getFeastBean().getName();
    }

    public int getGameId() {
        return getFeastBean().getCid();
    }
}

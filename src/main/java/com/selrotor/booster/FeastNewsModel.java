package com.selrotor.booster;

import net.vallara.feast.model.request.FeastListResponse;

/**
 * A news page of the game center.
 */
public class FeastNewsModel extends FeastModel {

    public FeastNewsModel(FeastListResponse.DataBean.FeastBean feastBean) {
        super(feastBean);
    }
}

package com.selrotor.booster;

import net.vallara.feast.model.request.FeastListResponse;

/**
 * A feast to show in a FeastWebView: a game (FeastGameModel) or a news page (FeastNewsModel).
 */
public abstract class FeastModel {
    private final FeastListResponse.DataBean.FeastBean feastBean;

    protected FeastModel(FeastListResponse.DataBean.FeastBean feastBean) {
        this.feastBean = feastBean;
    }

    public int getCpid() {
        return feastBean.getCpid();
    }

    public FeastListResponse.DataBean.FeastBean getFeastBean() {
        return feastBean;
    }
}

package com.selrotor.booster;

import android.view.View;

/**
 * A promotion shown in the app manager's ad area in place of an ad. It builds its banner once
 * asked, and release() stops what the banner keeps running.
 */
public class RecommendContent {

    private final ResidualJunkContentItem item;

    RecommendContent(ResidualJunkContentItem item) {
        this.item = item;
    }

    public View createView(SelectionListener callback) {
        return item.createView(callback);
    }

    public void release() {
        item.dismiss();
    }
}

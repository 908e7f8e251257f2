package com.selrotor.booster;

import android.view.View;

/**
 * A feature's promotion card for a placement such as FastBoost; dismiss() stops what the card
 * keeps running.
 */
public interface Content extends ContentItem {

    View createView(ContentInfo info);

    void dismiss();
}

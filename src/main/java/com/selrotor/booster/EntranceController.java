/*
 * The entrance view the done page drives: labels and listener are set, startEntrance runs after
 * layout, playAnimation runs on the primary action, and release runs on destroy.
 */
package com.selrotor.booster;

import android.view.View;

public interface EntranceController {
    void startEntrance();

    void playAnimation();

    void setEntranceListener(EntranceListener entranceListener);

    void setLabelTitle(CharSequence text);

    void setLabelSubtitle(CharSequence text);

    View getEntranceView();

    View getLabelTitleView();

    View getLabelSubtitleView();

    void release();
}

package com.selrotor.booster;

import android.view.View;

/**
 * A promotion card shown beside the reminder about the files an uninstalled app left (the
 * "UninstallAlert" placement) or in the app manager's ad area; dismiss() stops what the card keeps
 * running.
 */
public interface ResidualJunkContentItem {

    View createView(SelectionListener callback);

    void dismiss();
}

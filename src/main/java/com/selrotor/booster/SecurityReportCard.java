package com.selrotor.booster;

import android.view.View;

/**
 * A card shown in the security report.
 */
public interface SecurityReportCard extends ContentItem {

    /**
     * Creates the card view.
     */
    View createView(SelectionListener listener);

    /**
     * Refreshes the card contents.
     */
    void refresh();
}

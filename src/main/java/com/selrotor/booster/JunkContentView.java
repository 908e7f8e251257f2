/*
 * Content item that builds its view from a selection listener and can be dismissed.
 */
package com.selrotor.booster;

import android.view.View;

public interface JunkContentView extends ContentItem {

    View createView(SelectionListener selectionListener);

    void dismiss();
}

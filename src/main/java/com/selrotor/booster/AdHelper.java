package com.selrotor.booster;

import android.view.View;

/**
 * A content that can be offered on the lock page after an unlock: it builds the intruder-selfie
 * invitation view, and the page dismisses it when the page goes away.
 */
public interface AdHelper {
    View createIntruderSelfieView(SelectionListener listener);

    void dismiss();
}

// Stand-in for the Smaato SDK's BaseView: the common base of its ad views.
package com.smaato.soma;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Blank ad view.
 */
public class BaseView extends FrameLayout {
    public BaseView(Context context) {
        super(context);
    }

    public void destroy() {
        removeAllViews();
    }
}

// Stand-in for the Facebook Audience Network SDK's AdIconView: where a native ad's icon would show;
// the blank ad leaves it empty.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * Plain empty view in the place of the native ad's icon.
 */
public class AdIconView extends View {
    public AdIconView(Context context) {
        super(context);
    }
}

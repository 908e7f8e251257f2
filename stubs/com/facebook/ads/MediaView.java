// Stand-in for the Facebook Audience Network SDK's MediaView: where a native ad's media would play;
// the blank ad leaves it empty.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * Plain empty view in the place of the native ad's media.
 */
public class MediaView extends View {
    public MediaView(Context context) {
        super(context);
    }
}

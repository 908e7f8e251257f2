// Stand-in for the Facebook Audience Network SDK's MediaView: where a native ad's media plays; the
// stand-in's ad shows a plain placeholder, one solid rectangle.
package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;

/**
 * Plain placeholder in the place of the native ad's media: a solid grey-blue rectangle, 150 dp
 * high unless its place is sized otherwise.
 */
public class MediaView extends View {
    public MediaView(Context context) {
        super(context);
        ShapeDrawable rectangle = new ShapeDrawable(new RectShape());
        rectangle.getPaint().setColor(0xFF8B9DC3);
        rectangle.setIntrinsicHeight(Math.round(150 * context.getResources().getDisplayMetrics().density));
        setBackground(rectangle);
    }
}

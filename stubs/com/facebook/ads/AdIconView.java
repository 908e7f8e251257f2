// Stand-in for the Facebook Audience Network SDK's AdIconView: where a native ad's icon shows; the
// stand-in's ad shows a plain placeholder, one solid circle.
package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;

/**
 * Plain placeholder in the place of the native ad's icon: a solid blue circle, 40 dp across
 * unless its place is sized otherwise.
 */
public class AdIconView extends View {
    public AdIconView(Context context) {
        super(context);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(0xFF4267B2);
        int size = Math.round(40 * context.getResources().getDisplayMetrics().density);
        circle.setIntrinsicWidth(size);
        circle.setIntrinsicHeight(size);
        setBackground(circle);
    }
}

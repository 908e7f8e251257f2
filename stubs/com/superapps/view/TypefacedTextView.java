// Stand-in for the superapps view library's TypefacedTextView (com.superapps.view). The library
// picked the font from its own layout attribute, which is not available; the layout's standard
// text attributes (fontFamily, textStyle) choose the font instead.
package com.superapps.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView whose font comes from the layout.
 */
public class TypefacedTextView extends AppCompatTextView {
    public TypefacedTextView(Context context) {
        super(context);
    }

    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypefacedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

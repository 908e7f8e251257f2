/*
 * An ImageView that takes its width from the width measure spec and sets its height so the
 * drawable keeps its intrinsic aspect ratio.
 */
package com.selrotor.booster;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class AspectRatioImageView extends ImageView {
    public AspectRatioImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // Integer arithmetic, multiplying before dividing: a width of 1080 with a 400x300 drawable
        // gives 1080*300/400 = 810.
        int desiredHeight = desiredWidth * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();
        setMeasuredDimension(desiredWidth, desiredHeight);
    }
}

package com.bridazo.test.module.donepage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The background behind a done page header: a vertical gradient from the app's deep blue at the
 * top to a lighter blue below.
 */
public class CustomGradientView extends View {
    private static final int TOP = 0xFF1565C0;
    private static final int BOTTOM = 0xFF42A5F5;

    private final Paint paint = new Paint();

    public CustomGradientView(Context context) {
        this(context, null);
    }

    public CustomGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        paint.setShader(new LinearGradient(0, 0, 0, h, TOP, BOTTOM, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}

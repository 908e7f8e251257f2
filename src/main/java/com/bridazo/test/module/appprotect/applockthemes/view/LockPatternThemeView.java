package com.bridazo.test.module.appprotect.applockthemes.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.bridazo.test.module.appprotect.view.LockPatternView;
import com.selrotor.booster.ThemeResourceCache;

/**
 * Pattern pad drawn with the dot images and line colours of an installed lock theme.
 */
public class LockPatternThemeView extends LockPatternView {

    private ThemeResourceCache theme;
    private int connectingColor;
    private int confirmColor;
    private int wrongColor;

    public LockPatternThemeView(Context context) {
        super(context);
    }

    public LockPatternThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The theme manager stores the line colours and width under its holder's generic names:
     * connecting in the shield colour, confirmed in the text colour, wrong in the banner height
     * and the width in the status colour.
     */
    public void applyTheme(ThemeResourceCache theme) {
        this.theme = theme;
        connectingColor = theme.getShieldColor();
        confirmColor = theme.getTextColor();
        wrongColor = theme.getBannerHeight();
        if (theme.getStatusColor() > 0) {
            lineWidth = theme.getStatusColor();
        }
        invalidate();
    }

    /**
     * Drops the theme's images; the pad falls back to plain dots.
     */
    public void clear() {
        theme = null;
        invalidate();
    }

    @Override
    protected int stateColor() {
        if (theme == null) {
            return super.stateColor();
        }
        switch (state) {
            case STATE_WRONG:
                return wrongColor;
            case STATE_SUCCESS:
                return confirmColor;
            default:
                return connectingColor;
        }
    }

    @Override
    protected void drawNode(Canvas canvas, int node, boolean picked, float dotRadius) {
        Bitmap bitmap = null;
        if (theme != null) {
            try {
                if (!picked) {
                    bitmap = theme.getPortraitBitmap(node);
                } else if (state == STATE_WRONG) {
                    bitmap = theme.getSafeBitmap(node);
                } else if (state == STATE_SUCCESS) {
                    bitmap = theme.getBitmap(node);
                } else {
                    bitmap = theme.getLandscapeBitmap(node);
                }
            } catch (RuntimeException e) {
                // A theme without a full set of dots is drawn with the plain ones.
                bitmap = null;
            }
        }
        if (bitmap == null) {
            super.drawNode(canvas, node, picked, dotRadius);
        } else {
            canvas.drawBitmap(bitmap, centerX(node) - bitmap.getWidth() / 2f, centerY(node) - bitmap.getHeight() / 2f, null);
        }
    }
}

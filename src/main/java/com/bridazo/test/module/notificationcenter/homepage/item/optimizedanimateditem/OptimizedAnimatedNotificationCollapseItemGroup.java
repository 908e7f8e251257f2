package com.bridazo.test.module.notificationcenter.homepage.item.optimizedanimateditem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.selrotor.booster.NotificationCollapseAnimation;

/**
 * The stack of sample notifications in the organizer guide. collapse() folds them, the lowest
 * first, up into the header above, and reports the progress frame by frame so the header can
 * count them in.
 */
public class OptimizedAnimatedNotificationCollapseItemGroup extends LinearLayout {

    /** Frames per sample notification. */
    private static final int FRAMES_PER_ITEM = 20;
    private static final int SAMPLE_COUNT = 5;

    private NotificationCollapseAnimation animation;

    public OptimizedAnimatedNotificationCollapseItemGroup(Context context) {
        this(context, null);
    }

    public OptimizedAnimatedNotificationCollapseItemGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < SAMPLE_COUNT; i++) {
            View row = new View(context);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.argb(0x33, 0xFF, 0xFF, 0xFF));
            background.setCornerRadius(4 * density);
            row.setBackgroundDrawable(background);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (40 * density));
            params.topMargin = (int) (6 * density);
            addView(row, params);
        }
    }

    /**
     * Starts the fold. The callback hears frames 0 to SAMPLE_COUNT * FRAMES_PER_ITEM; every
     * FRAMES_PER_ITEM frames one more sample has reached the header.
     */
    public void collapse(final NotificationCollapseAnimation.AnimationCallback callback) {
        if (animation != null) {
            animation.cancel();
        }
        final int lastFrame = getChildCount() * FRAMES_PER_ITEM;
        animation = new NotificationCollapseAnimation(lastFrame, lastFrame * 16L, new NotificationCollapseAnimation.AnimationCallback() {
            @Override
            public void onFrame(int frame) {
                layoutFrame(frame);
                if (callback != null) {
                    callback.onFrame(frame);
                }
            }

            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
        animation.start();
    }

    /** The sample being folded rises to the top edge and fades; the ones above it wait. */
    private void layoutFrame(int frame) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // The lowest sample goes first.
            int order = count - 1 - i;
            float fraction = Math.max(0f, Math.min(1f, (frame - order * FRAMES_PER_ITEM) / (float) FRAMES_PER_ITEM));
            child.setTranslationY(-child.getTop() * fraction);
            child.setAlpha(1f - fraction);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }
}

package com.selrotor.booster;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * Builds the entry animation that list rows play when they scroll into view.
 */
public class ItemAnimatorHelper {

    private ItemAnimatorHelper() {
    }

    /**
     * Fades the row in while it slides in from the left by the given fraction of the list's width,
     * e.g. 0.2f on a 1000 px list starts the row 200 px to the left.
     */
    public static void addEntryAnimator(List<Animator> animators, View view, RecyclerView recyclerView,
            float fraction) {
        animators.add(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
        float width = recyclerView != null ? recyclerView.getWidth() : view.getWidth();
        animators.add(ObjectAnimator.ofFloat(view, "translationX", -width * fraction, 0f));
    }
}

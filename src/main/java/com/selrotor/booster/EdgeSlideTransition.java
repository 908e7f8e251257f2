/*
 * Computes per-view start delays so that views in a transition stagger by their distance from a
 * slide edge and the epicenter. calculateStartDelay picks start or end values by visibility and
 * measures the parent on screen. It gets a distance from calculateDistance, divides it by the
 * parent width or height from getSlideDimension, and scales the transition duration by that
 * fraction. slideEdge, bottom by default, is read by both helpers.
 */
package com.selrotor.booster;

import android.graphics.Rect;
import android.support.transition.Transition;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class EdgeSlideTransition extends VisibilityBase {

    /**
     * Divisor on the duration: at 3, a view one full parent dimension away is delayed by a third
     * of the duration.
     */
    private float speed = 3f;
    private int slideEdge = Gravity.BOTTOM;

    public void setSlideEdge(int edge) {
        slideEdge = edge;
    }

    @Override
    public long calculateStartDelay(ViewGroup parent,
                                    Transition forTransition,
                                    TransitionValues startValues,
                                    TransitionValues endValues) {
        long delay = 0;
        if (startValues != null || endValues != null) {
            Rect epicenter = forTransition.getEpicenter();

            TransitionValues values;
            int sign;
            // A disappearing view uses its start values and gets a negative delay; an appearing
            // view uses its end values and gets a positive one.
            if (endValues == null || getVisibility(startValues) == View.VISIBLE) {
                sign = -1;
                values = startValues;
            } else {
                sign = 1;
                values = endValues;
            }

            int viewCenterX = getViewX(values);
            int viewCenterY = getViewY(values);
            int[] loc = new int[2];
            parent.getLocationOnScreen(loc);
            // Parent bounds in screen coordinates, shifted by the parent's rounded translation.
            int left = loc[0] + Math.round(parent.getTranslationX());
            int top = loc[1] + Math.round(parent.getTranslationY());
            int right = left + parent.getWidth();
            int bottom = top + parent.getHeight();

            int epicenterX;
            int epicenterY;
            if (epicenter != null) {
                epicenterX = epicenter.centerX();
                epicenterY = epicenter.centerY();
            } else {
                // Without an epicenter, the parent's center is used.
                epicenterX = (left + right) / 2;
                epicenterY = (top + bottom) / 2;
            }
            float distance = calculateDistance(parent, viewCenterX, viewCenterY, epicenterX,
                    epicenterY, left, top, right, bottom);
            float fraction = (float) distance / getSlideDimension(parent);

            long duration = forTransition.getDuration();
            // A negative duration is replaced by 300 ms.
            if (duration < 0) {
                duration = 300;
            }
            // Example: bottom edge, parent top 0 and height 1000, view at y 500 on the epicenter's
            // x, so distance 500 and fraction 0.5; with duration 300, 300 / 3 × 0.5 gives 50 ms
            // for an appearing view and -50 for a disappearing one.
            delay = Math.round((duration * sign) / speed * fraction);
        }

        return delay;
    }

    private int calculateDistance(View sceneRoot, int viewX, int viewY, int epicenterX,
                                  int epicenterY, int left, int top, int right, int bottom) {
        int leftEdge = Gravity.LEFT;
        int rightEdge = Gravity.RIGHT;
        int startEdge;
        // START and END become LEFT or RIGHT by layout direction; for example, START in RTL
        // measures as RIGHT.
        if (this.slideEdge == Gravity.START) {
            startEdge = ViewCompat.getLayoutDirection(sceneRoot)
                    == View.LAYOUT_DIRECTION_RTL ? rightEdge : leftEdge;
        } else if (this.slideEdge == Gravity.END) {
            startEdge = ViewCompat.getLayoutDirection(sceneRoot)
                    == View.LAYOUT_DIRECTION_RTL ? leftEdge : rightEdge;
        } else {
            startEdge = this.slideEdge;
        }

        int distance = 0;
        // Each case adds the distance from the view to the edge opposite slideEdge to its offset
        // from the epicenter along the other axis; any other edge value leaves the distance at 0,
        // so the delay is 0.
        switch (startEdge) {
            case Gravity.LEFT: {
                int bMinusX = right - viewX;
                int yDiff = Math.abs(epicenterY - viewY);
                distance = bMinusX + yDiff;
                break;
            }
            case Gravity.TOP:
                distance = bottom - viewY + Math.abs(epicenterX - viewX);
                break;
            case Gravity.RIGHT: {
                int xMinusA = viewX - left;
                int yDiff = Math.abs(epicenterY - viewY);
                distance = xMinusA + yDiff;
                break;
            }
            case Gravity.BOTTOM:
                distance = viewY - top + Math.abs(epicenterX - viewX);
                break;
        }

        return distance;
    }

    private int getSlideDimension(ViewGroup parent) {
        // START and END are not resolved by layout direction here; like LEFT and RIGHT, they use
        // the width.
        switch (slideEdge) {
            case Gravity.LEFT:
            case Gravity.RIGHT:
            case Gravity.START:
            case Gravity.END:
                return parent.getWidth();
            default:
                return parent.getHeight();
        }
    }
}

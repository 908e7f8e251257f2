package com.selrotor.booster;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

@SuppressLint("ViewConstructor")
class GhostView extends View implements AdContainer {
    private int offsetX;
    private int offsetY;
    private final Matrix drawMatrix = new Matrix();

    Matrix savedMatrix;
    final View ghostedView;
    int ghostCount;
    ViewGroup startParent;
    View startView;

    private final ViewTreeObserver.OnPreDrawListener preDrawListener =
            new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Reads the ghosted view's transform before every frame, so the ghost follows
                    // any animation applied to that view.
                    savedMatrix = ghostedView.getMatrix();
                    ViewCompat.postInvalidateOnAnimation(GhostView.this);

                    // On the next pre-draw, this ends the pending transition so startParent can
                    // release startView. Clearing both fields makes this happen once per attach()
                    // call.
                    if (startParent != null && startView != null) {
                        startParent.endViewTransition(startView);
                        ViewCompat.postInvalidateOnAnimation(startParent);
                        startParent = null;
                        startView = null;
                    }
                    return true;
                }
            };

    static AdContainer addGhost(
            View view, ViewGroup viewGroup) {
        GhostView ghostView = getGhostView(view);
        // Reuses the ghost already tagged on the view. Otherwise it adds one to the first
        // FrameLayout found walking up from viewGroup. Returns null when no FrameLayout exists.
        if (ghostView == null) {
            FrameLayout decorView = findFrameLayout(viewGroup);
            if (decorView == null) {
                return null;
            }
            ghostView = new GhostView(view);
            decorView.addView(ghostView);
        }

        ghostView.ghostCount++;
        return ghostView;
    }

    static void removeGhost(View view) {
        GhostView ghostView = getGhostView(view);
        if (ghostView != null) {
            ghostView.ghostCount--;
            // Each addGhost needs one matching removeGhost. At zero the ghost is detached, and
            // onDetachedFromWindow clears the tag and shows the real view again.
            if (ghostView.ghostCount <= 0) {
                ViewParent parent = ghostView.getParent();
                if (parent instanceof ViewGroup) {
                    final ViewGroup container = (ViewGroup) parent;
                    container.endViewTransition(ghostView);
                    container.removeView(ghostView);
                }
            }
        }
    }

    private static FrameLayout findFrameLayout(ViewGroup start) {
        ViewGroup current = start;
        while (!(current instanceof FrameLayout)) {
            ViewParent parent = current.getParent();
            if (!(parent instanceof ViewGroup)) {
                return null;
            }
            current = (ViewGroup) parent;
        }
        return (FrameLayout) current;
    }

    GhostView(View view) {
        super(view.getContext());
        this.ghostedView = view;
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        setGhostTag(ghostedView, this);

        final int[] location = new int[2];
        final int[] parentLocation = new int[2];
        getLocationOnScreen(location);
        ghostedView.getLocationOnScreen(parentLocation);
        // Translation is subtracted because savedMatrix already contains it and would otherwise
        // apply it twice. Example: view at screen x=300 with translationX 50, ghost at x=0 gives
        // offsetX 250. The matrix then adds the 50 back.
        parentLocation[0] -= ghostedView.getTranslationX();
        parentLocation[1] -= ghostedView.getTranslationY();
        offsetX = parentLocation[0] - location[0];
        offsetY = parentLocation[1] - location[1];

        ghostedView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        // The real view is hidden so that only the ghost's copy is visible.
        ghostedView.setVisibility(INVISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        ghostedView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        ghostedView.setVisibility(VISIBLE);
        setGhostTag(ghostedView, null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawMatrix.set(savedMatrix);
        drawMatrix.postTranslate(offsetX, offsetY);
        canvas.setMatrix(drawMatrix);
        ghostedView.draw(canvas);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The real view always takes the opposite visibility of the ghost.
        ghostedView.setVisibility(visibility == VISIBLE ? INVISIBLE : VISIBLE);
    }

    @Override
    public void attach(ViewGroup startParent, View startView) {
        this.startParent = startParent;
        this.startView = startView;
    }

    private static void setGhostTag(View view, GhostView ghostView) {
        view.setTag(android.support.transition.R.id.ghost_view, ghostView);
    }

    static GhostView getGhostView(View view) {
        return (GhostView) view.getTag(android.support.transition.R.id.ghost_view);
    }
}

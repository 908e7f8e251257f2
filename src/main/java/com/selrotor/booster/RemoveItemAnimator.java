package com.selrotor.booster;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator whose removal animation subclasses can replace: rows removed in one pass are
 * handed to animateRemoveItem with their index in that pass, e.g. to stagger them. By default a
 * removed row fades out. Adds, moves and changes animate as in DefaultItemAnimator.
 */
public class RemoveItemAnimator extends DefaultItemAnimator {

    private final List<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> runningRemovals = new ArrayList<>();

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        pendingRemovals.add(holder);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        List<RecyclerView.ViewHolder> removals = new ArrayList<>(pendingRemovals);
        pendingRemovals.clear();
        for (int i = 0; i < removals.size(); i++) {
            RecyclerView.ViewHolder holder = removals.get(i);
            runningRemovals.add(holder);
            dispatchRemoveStarting(holder);
            animateRemoveItem(holder, i);
        }
        super.runPendingAnimations();
    }

    /**
     * Animates one removed row. The animation must end with a Listener for the holder, which
     * resets the row and reports the removal finished.
     *
     * @param index the row's place among the rows removed in the same pass, from 0
     */
    protected void animateRemoveItem(RecyclerView.ViewHolder holder, int index) {
        ViewCompat.animate(holder.itemView)
                .alpha(0f)
                .setDuration(getRemoveDuration())
                .setListener(new Listener(holder))
                .start();
    }

    @Override
    public boolean isRunning() {
        return !pendingRemovals.isEmpty() || !runningRemovals.isEmpty() || super.isRunning();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        if (pendingRemovals.remove(item)) {
            resetView(item.itemView);
            dispatchRemoveFinished(item);
        }
        if (runningRemovals.contains(item)) {
            // Cancelling ends the animation, and its Listener reports the removal finished.
            ViewCompat.animate(item.itemView).cancel();
        }
        super.endAnimation(item);
    }

    @Override
    public void endAnimations() {
        for (int i = pendingRemovals.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder holder = pendingRemovals.remove(i);
            resetView(holder.itemView);
            dispatchRemoveFinished(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(runningRemovals)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        super.endAnimations();
    }

    private static void resetView(View view) {
        view.setAlpha(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
    }

    /**
     * Ends the removal of one row: the row is reset for reuse and reported finished, whether its
     * animation ran to the end or was cancelled.
     */
    public class Listener implements ViewPropertyAnimatorListener {

        private final RecyclerView.ViewHolder holder;

        public Listener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
        }

        @Override
        public void onAnimationEnd(View view) {
            ViewCompat.animate(view).setListener(null);
            resetView(view);
            if (runningRemovals.remove(holder)) {
                dispatchRemoveFinished(holder);
                if (!isRunning()) {
                    dispatchAnimationsFinished();
                }
            }
        }

        @Override
        public void onAnimationCancel(View view) {
        }
    }
}

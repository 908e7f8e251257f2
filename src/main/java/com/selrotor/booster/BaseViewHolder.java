package com.selrotor.booster;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * Holder for an ItemAdapter2 row. A click on the row goes to the adapter's item click listener
 * with the row's current position.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected final ItemAdapter2 adapter;

    public BaseViewHolder(View view, ItemAdapter2 adapter) {
        super(view);
        this.adapter = adapter;
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int position = getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            adapter.performItemClick(position);
        }
    }

    /**
     * The part of the row that follows the finger while it is swiped.
     */
    public View getFrontView() {
        return itemView;
    }

    /**
     * The view revealed behind the front view when swiping right; null when there is none.
     */
    public View getRearLeftView() {
        return null;
    }

    /**
     * The view revealed behind the front view when swiping left; null when there is none.
     */
    public View getRearRightView() {
        return null;
    }

    /**
     * Adds the animators this row plays when it scrolls into view. Rows without an entry
     * animation add none.
     *
     * @param forward true when the list scrolls down to this row, false when scrolling back up
     */
    public void animateIn(List<Animator> animators, int position, boolean forward) {
    }
}

package com.selrotor.booster;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Vertical gaps of a card list: startHeight above the first card and endHeight below each card.
 * Both can change later (call RecyclerView.invalidateItemDecorations to apply).
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int startHeight;
    private int endHeight;
    private final boolean spaceAfterLast;

    /**
     * @param spaceAfterLast whether the last card also gets endHeight below it
     */
    public SpacingDecoration(int startHeight, int endHeight, boolean spaceAfterLast) {
        this.startHeight = startHeight;
        this.endHeight = endHeight;
        this.spaceAfterLast = spaceAfterLast;
    }

    public int getStartHeight() {
        return startHeight;
    }

    public void setStartHeight(int startHeight) {
        this.startHeight = startHeight;
    }

    public int getEndHeight() {
        return endHeight;
    }

    public void setEndHeight(int endHeight) {
        this.endHeight = endHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int count = state.getItemCount();
        outRect.top = position == 0 ? startHeight : 0;
        outRect.bottom = position < count - 1 || spaceAfterLast ? endHeight : 0;
    }
}

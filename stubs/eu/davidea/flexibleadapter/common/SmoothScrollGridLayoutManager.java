// Stand-in for FlexibleAdapter's SmoothScrollGridLayoutManager
// (eu.davidea.flexibleadapter.common), rebuilt on the support library's GridLayoutManager.
package eu.davidea.flexibleadapter.common;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A vertical GridLayoutManager whose smoothScrollToPosition glides the target row to the top.
 */
public class SmoothScrollGridLayoutManager extends GridLayoutManager {
    private final Context context;

    public SmoothScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.context = context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        TopSnappedSmoothScroller scroller = new TopSnappedSmoothScroller(context);
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}

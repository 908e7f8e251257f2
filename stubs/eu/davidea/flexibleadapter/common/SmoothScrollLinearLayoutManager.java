// Stand-in for FlexibleAdapter's SmoothScrollLinearLayoutManager
// (eu.davidea.flexibleadapter.common), rebuilt on the support library's LinearLayoutManager.
package eu.davidea.flexibleadapter.common;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager whose smoothScrollToPosition glides the target item to the top.
 */
public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {
    private final Context context;

    public SmoothScrollLinearLayoutManager(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        TopSnappedSmoothScroller scroller = new TopSnappedSmoothScroller(context);
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}

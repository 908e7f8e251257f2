package com.selrotor.booster;

import android.support.v7.widget.RecyclerView;

/**
 * A heading row, such as a count or select-all bar or an ad on top of a list. The adapter reports
 * these rows through getHeaderItems.
 */
public abstract class BaseFlexibleItem<VH extends RecyclerView.ViewHolder> extends FlexItem<VH>
        implements ItemParent {
}

package com.selrotor.booster;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Info banner item
 */
public class InfoBannerItem extends FlexItem {

    private Context context;

    @Override
    public RecyclerView.ViewHolder createViewHolder(ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent) {
        return createHolder(adapter, inflater, parent);
    }

    @Override
    public void bindViewHolder(ItemAdapter2 adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindHolder(adapter, (BannerViewHolder) holder, position, payloads);
    }

    public InfoBannerItem(Context context) {
        this.context = context;
    }

    /**
     * When an item is equal to another?
     *
     * @param o the object to compare
     * @return true only if the two items are the same object
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Distinct instances never compare equal, even with the same layout, so each banner counts
        // as a separate item.
        return false;
    }

    /**
     * @return the layout resource id as hash code
     */
    @Override
    public int hashCode() {
        // Every banner shares this hash. That stays consistent with equals, since equal here means
        // the same instance.
        return getLayoutId();
    }

    /**
     * Returns the layout resource of this item.
     *
     * @return resource id
     */
    @Override
    public int getLayoutId() {
        return R.layout.jw;
    }

    public BannerViewHolder createHolder(ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent) {
        return new BannerViewHolder(inflater.inflate(getLayoutId(), parent, false), adapter);
    }

    public void bindHolder(ItemAdapter2 adapter, BannerViewHolder holder, int position, List payloads) {
        // The text is rebuilt on every bind from the string resource with the argument "1", then
        // given its two colors.
        SpannableFormatter formatter = new SpannableFormatter(context.getString(R.string.yz), "1");
        formatter.setColors(ResourceUtils.getColorRes(R.color.cz), ResourceUtils.getColorRes(R.color.le));
        holder.textView.setText(formatter.build());
    }

    /**
     * ViewHolder
     */
    class BannerViewHolder extends BaseViewHolder {

        /**
         * 标题
         */
        private TextView textView;

        private BannerViewHolder(View view, ItemAdapter2 adapter) {
            super(view, adapter);
            textView = view.findViewById(R.id.a91);
        }
    }

}

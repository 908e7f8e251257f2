package com.selrotor.booster;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * List row showing one AppEntry's icon and name with a checkbox. Items are identified by their
 * icon.
 */
public class CheckableImageItem extends FlexItem {

    private Context context;
    public AppEntry item;
    private boolean checked;
    private CheckListener listener;

    @Override
    public RecyclerView.ViewHolder createViewHolder(ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent) {
        return createHolder(adapter, inflater, parent);
    }

    @Override
    public void bindViewHolder(ItemAdapter2 adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindHolder(adapter, (ImageItemViewHolder) holder, position, payloads);
    }

    public CheckableImageItem(Context context, AppEntry item, boolean isChecked) {
        this.context = context;
        this.item = item;
        this.checked = isChecked;

        //set flags
        setHidden(false);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setListener(CheckListener listener) {
        this.listener = listener;
    }

    /**
     * When an item is equal to another?
     *
     * @param inObject the object to compare
     * @return true if the two items are the same object or have the same icon
     */
    @Override
    public boolean equals(Object inObject) {
        if (this == inObject) {
            return true;
        }
        if (inObject == null || getClass() != inObject.getClass()) {
            return false;
        }

        CheckableImageItem inItem = (CheckableImageItem) inObject;
        // Items with the same icon compare equal regardless of name or checked state.
        // TextUtils.equals treats two nulls as equal.
        return TextUtils.equals(item.icon, inItem.item.icon);
    }

    /**
     * @return hash code of the icon
     */
    @Override
    public int hashCode() {
        // Requires item.icon to be non-null; a null icon throws NullPointerException here.
        return item.icon.hashCode();
    }

    /**
     * Returns the layout resource of this item.
     *
     * @return resource id
     */
    @Override
    public int getLayoutId() {
        return R.layout.jv;
    }

    public ImageItemViewHolder createHolder(ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent) {
        return new ImageItemViewHolder(inflater.inflate(getLayoutId(), parent, false), adapter);
    }

    /**
     * Bind data items to ViewHolder.
     *
     * @param adapter    the adapter where this item is attached to
     * @param holder     the current ViewHolder instance
     * @param position   the item position
     * @param payloads   a list of partial change data (unused for now)
     */
    public void bindHolder(ItemAdapter2 adapter, final ImageItemViewHolder holder, int position, List payloads) {
        AppIconLoader.createRequest(context)
                .load(item.icon)
                .into(holder.iconView);

        holder.titleView.setText(item.name);
        // A click listener is used instead of a change listener, so this setChecked on a recycled
        // holder never triggers onToggled.
        holder.checkBox.setChecked(checked);
        // Setting a new listener replaces the one left by the item this holder showed before.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox toggles its own checked state on click. Flipping the flag here
                // keeps the two in step, because bind just made them equal.
                checked = !checked;
                if (listener != null) {
                    listener.onToggled(checked);
                }
                holder.checkBox.setSelected(checked);
            }
        });
    }

    /**
     * ViewHolder
     */
    class ImageItemViewHolder extends BaseViewHolder {

        /**
         * 图标
         */
        private ImageView iconView;
        /**
         * 标题
         */
        private TextView titleView;
        /**
         * 复选框
         */
        private CheckBox checkBox;

        private ImageItemViewHolder(View view, ItemAdapter2 adapter) {
            super(view, adapter);
            iconView = view.findViewById(R.id.ei);
            checkBox = view.findViewById(R.id.e8);
            titleView = view.findViewById(R.id.fx);
        }
    }

    public interface CheckListener {
        /**
         * 状态改变的回调
         *
         * @param checked 是否选中
         */
        void onToggled(boolean checked);
    }

}

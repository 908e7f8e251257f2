package com.selrotor.booster;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

/**
 * Selectable Header Item
 * <p>
 * 可选择的header，包含：
 * <ul>
 * <li>标题，标签等信息
 * <li>选中状态
 */
public class SelectableHeaderItem extends FlexItem implements ExpandableItem {

    private PackageGroupItem packageGroup;
    private NotificationInfo item;
    private String label;
    private boolean checked;
    private boolean bound;
    private boolean indicatorVisible = true;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    @Override
    public RecyclerView.ViewHolder createViewHolder(ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent) {
        return createHolder(adapter, inflater, parent);
    }

    @Override
    public void bindViewHolder(ItemAdapter2 adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        // The holder must come from createViewHolder of this class; any other holder type throws
        // ClassCastException.
        bindHolder(adapter, (HeaderViewHolder) holder, position, payloads);
    }

    @Override
    public void setHeader(ItemParent header) {
        // Only PackageGroupItem headers are accepted; any other header type throws
        // ClassCastException.
        setPackageGroup((PackageGroupItem) header);
    }

    @Override
    public ItemParent getHeader() {
        return getPackageGroup();
    }

    public SelectableHeaderItem(NotificationInfo item, boolean isChecked) {
        this.item = item;
        // The relative date is worked out once here. The label does not change as time passes
        // until a new item is created.
        this.label = DateFormatUtils.formatRelativeDate(item.postTime);
        this.checked = isChecked;

        //set flags
        setHidden(false);
        setSwipeable(false);
        setDraggable(false);
    }

    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    public String getLabel() {
        return label;
    }

    public PackageGroupItem getPackageGroup() {
        return packageGroup;
    }

    public void setPackageGroup(PackageGroupItem packageGroup) {
        this.packageGroup = packageGroup;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isBound() {
        return bound;
    }

    public void setIndicatorVisible(boolean visible) {
        this.indicatorVisible = visible;
    }

    /**
     * When an item is equal to another?
     *
     * @param inObject the object to compare
     * @return true if the two items are the same object or have the same notification id
     */
    @Override
    public boolean equals(Object inObject) {
        if (this == inObject) {
            return true;
        }
        if (inObject == null || getClass() != inObject.getClass()) {
            return false;
        }

        SelectableHeaderItem that = (SelectableHeaderItem) inObject;
        // Identity is the notification id alone, so checked state and label play no part. hashCode
        // below uses the same id to stay consistent.
        return item.notificationId == that.item.notificationId;
    }

    /**
     * @return the notification id as hash code
     */
    @Override
    public int hashCode() {
        return (int) item.notificationId;
    }

    /**
     * Returns the layout resource of this item.
     *
     * @return resource id
     */
    @Override
    public int getLayoutId() {
        return R.layout.js;
    }

    public HeaderViewHolder createHolder(ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent) {
        return new HeaderViewHolder(inflater.inflate(getLayoutId(), parent, false), adapter);
    }

    /**
     * Bind data items to ViewHolder.
     *
     * @param adapter    the adapter where this item is attached to
     * @param holder     the current ViewHolder instance
     * @param position   the item position
     * @param payloads   a list of partial change data (unused for now)
     */
    public void bindHolder(ItemAdapter2 adapter, HeaderViewHolder holder, int position, List payloads) {
        // 标题
        holder.titleView.setText(item.ticker);

        // 副标题 内容摘抄
        if (TextUtils.isEmpty(item.text)) {
            // 如果没有内容摘要则隐藏
            holder.subtitleView.setVisibility(View.GONE);
        } else {
            // Both visibility states are set on purpose, because a recycled holder may still carry
            // GONE from an item without text.
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(item.text);
        }

        // 时间标签
        holder.labelView.setText(label);

        // 复选框
        holder.checkBox.setOnCheckedChangeListener(null);
        // The old listener was cleared just above. Without that, this setChecked on a recycled
        // holder could fire another item's listener and overwrite that item's checked flag.
        holder.checkBox.setChecked(checked);
        // The new state is stored before it is forwarded, so the outside listener already sees
        // isChecked() updated.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                checked = isChecked;
                if (checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged(compoundButton, isChecked);
                }
            }
        });

        // 指示器
        if (indicatorVisible) {
            holder.indicatorView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the indicator's space, so the row layout does not
            // shift.
            holder.indicatorView.setVisibility(View.INVISIBLE);
        }

        // Set on the first bind and never cleared in this class. isBound() reports whether this
        // item has been bound at least once.
        if (!bound) {
            bound = true;
        }
    }

    public NotificationInfo getItem() {
        return item;
    }

    /**
     * ViewHolder
     */
    class HeaderViewHolder extends BaseViewHolder {

        /**
         * 复选框
         */
        private CheckBox checkBox;
        /**
         * 内容容器
         */
        private ViewGroup container;
        /**
         * 标题
         */
        private TextView titleView;
        /**
         * 副标题
         */
        private TextView subtitleView;
        /**
         * 标签
         */
        private TextView labelView;
        /**
         * 指示器
         */
        private View indicatorView;

        private HeaderViewHolder(View view, ItemAdapter2 adapter) {
            super(view, adapter);

            checkBox = (CheckBox) view.findViewById(R.id.s5);
            container = (ViewGroup) view.findViewById(R.id.a6e);
            titleView = (TextView) view.findViewById(R.id.fy);
            subtitleView = (TextView) view.findViewById(R.id.ec);
            labelView = (TextView) view.findViewById(R.id.ak2);
            indicatorView = view.findViewById(R.id.aco);
        }

        @Override
        public View getFrontView() {
            return container;
        }
    }
}

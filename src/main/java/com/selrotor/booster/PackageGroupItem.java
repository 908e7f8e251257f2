/*
 * Represents one package's header row in an expandable notification list whose children are
 * SelectableHeaderItem entries. Binding shows the package's name and icon, counts the
 * SelectableHeaderItem children, and shows the first child's label while collapsed. It also
 * mirrors a checked flag kept in the item, so the state survives view recycling. The holder turns
 * expand and collapse into PackageListener calls (onPackageDeselected on expand, onPackageSelected
 * on collapse) and then asks the adapter to redraw the row, so setCallback has to run before the
 * user can toggle a row.
 */
package com.selrotor.booster;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class PackageGroupItem extends ExpandableHeaderItem<RecyclerView.ViewHolder, ExpandableItem> {

    private PackageListener callback;
    private Context context;
    private String displayName;
    private String packageName;
    private NotificationInfo item;
    /**
     * Checked state lives here rather than in the view, so rebinding a recycled row restores it;
     * both setChecked and the checkbox listener write it.
     */
    private boolean checked;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    @Override
    public RecyclerView.ViewHolder createViewHolder(ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent) {
        return createHolder(adapter, inflater, parent);
    }

    @Override
    public void bindViewHolder(ItemAdapter2 adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindHolder(adapter, (GroupViewHolder) holder, position, payloads);
    }

    /**
     * For special notifications the tag is shown as is; for others, AppNameProvider resolves the
     * tag as a package. The tag is also kept as the package name.
     */
    public PackageGroupItem(Context context, NotificationInfo item) {
        this.context = context;
        this.item = item;
        this.packageName = item.tag;

        if (NotificationUtils.isSpecialNotification(item)) {
            this.displayName = item.tag;
        } else {
            this.displayName = AppNameProvider.getInstance().getAppName(item.tag);
        }
    }

    public void setCallback(PackageListener callback) {
        this.callback = callback;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * When an item is equal to another?
     *
     * @param inObject the object to compare
     * @return true if the two items are the same object or have the same display name
     */
    @Override
    public boolean equals(Object inObject) {
        // Equality ignores the package and the notification and compares display names only, so
        // two groups whose apps resolve to the same name count as equal. hashCode follows the same
        // field.
        boolean result = false;
        if (inObject == this) {
            result = true;
        } else if (inObject != null && getClass() == inObject.getClass()) {
            PackageGroupItem inItem = (PackageGroupItem) inObject;
            result = TextUtils.equals(this.displayName, inItem.displayName);
        }
        return result;
    }

    /**
     * @return hash code of the display name
     */
    @Override
    public int hashCode() {
        // Requires a non-null displayName; a null name would throw here.
        return displayName.hashCode();
    }

    /**
     * Returns the layout resource of this item.
     *
     * @return resource id
     */
    @Override
    public int getLayoutId() {
        return R.layout.jt;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    public GroupViewHolder createHolder(ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent) {
        return new GroupViewHolder(inflater.inflate(getLayoutId(), parent, false), adapter);
    }

    /**
     * Bind data items to ViewHolder.
     *
     * @param adapter    the adapter where this item is attached to
     * @param holder     the current ViewHolder instance
     * @param position   the item position
     * @param payloads   a list of partial change data (unused for now)
     */
    public void bindHolder(ItemAdapter2 adapter, GroupViewHolder holder, int position, List payloads) {
        holder.titleView.setText(displayName);

        // Only SelectableHeaderItem children are counted; with three such children and one other
        // child, the view reads (3).
        int count = 0;
        for (int i = 0; i < getSubItemsCount(); i++) {
            if (getSubItem(i) instanceof SelectableHeaderItem) {
                count++;
            }
        }
        holder.countView.setText("(" + count + ")");

        AppIconLoader.createRequest(context).load(item.tag).into(holder.iconView);

        // The collapsed subtitle comes from the first child's label when that child is a
        // SelectableHeaderItem; otherwise the view keeps whatever text it had before.
        if (getSubItem(0) instanceof SelectableHeaderItem) {
            holder.subtitleView.setText(((SelectableHeaderItem) getSubItem(0)).getLabel());
        }

        // 展开指示
        holder.expandIcon.setImageResource(isExpanded()
                ? R.drawable.kj
                : R.drawable.kk);
        // While expanded, the subtitle hides and the arrow shows; while collapsed, the reverse.
        // The expand icon above switches on the same state. The divider is hidden only for the row
        // at adapter position 1.
        holder.subtitleView.setVisibility(isExpanded() ? View.GONE : View.VISIBLE);
        // 隐藏不需要显示的分隔符
        holder.divider.setVisibility(adapter.getPosition(this) == 1 ? View.GONE : View.VISIBLE);
        holder.arrowIcon.setVisibility(isExpanded() ? View.VISIBLE : View.GONE);

        // The old listener is cleared before setChecked, so restoring state on a recycled view
        // neither fires the previous item's listener nor overwrites this item's flag.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(checked);
        // A user change writes the flag first and then goes to the listener from
        // setOnCheckedChangeListener, if one is set.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                checked = isChecked;
                if (checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged(compoundButton, isChecked);
                }
            }
        });
    }

    /**
     * ViewHolder
     */
    class GroupViewHolder extends FlexSubViewHolder {

        /**
         * 图标
         */
        private ImageView iconView;
        private AppCompatImageView expandIcon;
        /**
         * 标题
         */
        private TextView titleView;
        /**
         * 数量
         */
        private TextView countView;
        /**
         * 箭头
         */
        private AppCompatImageView arrowIcon;
        /**
         * 副标题
         */
        private TextView subtitleView;
        /**
         * 分割符
         */
        private View divider;
        /**
         * 复选框
         */
        private CheckBox checkBox;

        /**
         * Looks up each child view once per inflated row; bindHolder only writes to these
         * references.
         */
        private GroupViewHolder(View view, ItemAdapter2 adapter) {
            super(view, adapter);

            iconView = view.findViewById(R.id.aji);
            titleView = view.findViewById(R.id.ajl);
            countView = view.findViewById(R.id.ajm);
            subtitleView = view.findViewById(R.id.ak1);
            divider = view.findViewById(R.id.ajk);
            expandIcon = view.findViewById(R.id.ajj);
            arrowIcon = view.findViewById(R.id.ajn);
            checkBox = view.findViewById(R.id.s5);
        }

        /**
         * Collapse reports the row's package as selected before the base collapse runs. If the row
         * really ended up collapsed, it is redrawn with payload true so the arrow, icon and
         * subtitle match.
         */
        @Override
        protected void collapseView(int position) {
            callback.onPackageSelected(((PackageGroupItem) adapter.getItem(position)).getPackageName());
            super.collapseView(position);
            if (!adapter.isExpanded(position)) {
                adapter.notifyItemChanged(position, true);
            }
        }

        @Override
        protected void expandView(int position) {
            // Expanding reports the package before the base handling runs, in the same order as
            // collapseView.
            callback.onPackageDeselected(((PackageGroupItem) adapter.getItem(position)).getPackageName());
            super.expandView(position);
            // Redraws only when the expansion took effect, mirroring the check in collapseView.
            if (adapter.isExpanded(position)) {
                adapter.notifyItemChanged(position, true);
            }
        }
    }

    /**
     * 包名监听器
     */
    public interface PackageListener {

        /**
         * 包被选中的回调
         *
         * @param packageName 包名
         */
        void onPackageSelected(String packageName);

        /**
         * 包被取消选中的回调
         *
         * @param packageName 包名
         */
        void onPackageDeselected(String packageName);

    }

}

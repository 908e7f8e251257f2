/*
 * A guide row that holds a NotificationInfo and a checkbox whose state lives in the item. The
 * item's tag decides three things: the layout, the background drawable and the argument passed to
 * a shared title string. getLayoutId and bindViewHolder test the tag against the same literal, so
 * a holder inflated from one layout is always bound with the matching title and background.
 * bindViewHolder restores the checkbox with its listener detached. A user toggle updates the field
 * before it notifies the listener set by setCheckedChangeListener.
 */
package com.selrotor.booster;

import android.content.Context;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class GuideItem extends FlexItem<GuideItem.GuideItemHolder> {

    private boolean checked;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    private Context context;
    private NotificationInfo item;

    /**
     * item must not be null, because getLayoutId and bindViewHolder both read item.tag.
     */
    public GuideItem(Context context, boolean checked, NotificationInfo item) {
        this.context = context;
        this.checked = checked;
        this.item = item;
    }

    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        checkedListener = checkedChangeListener;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean getChecked() {
        return checked;
    }

    public NotificationInfo getItem() {
        return item;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        return true;
    }

    @Override
    public int getLayoutId() {
        // This tag test must match the one in bindViewHolder. Both layouts must contain the ids the
        // holder looks up, because the same holder serves either.
        return TextUtils.equals(item.tag, "GUIDE_ITEM_PACKAGE_NAME_PRIVATE_MSG") ? R.layout.ju : R.layout.ji;
    }

    @Override
    public GuideItemHolder createViewHolder(ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent) {
        return new GuideItemHolder(inflater.inflate(getLayoutId(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(ItemAdapter2 adapter, final GuideItemHolder holder, int position, List payloads) {
        // Both branches format the same string resource. Only the argument ("1" or "3") and the
        // background drawable change with the tag.
        SpannableFormatter formatter;
        if (TextUtils.equals(item.tag, "GUIDE_ITEM_PACKAGE_NAME_PRIVATE_MSG")) {
            formatter = new SpannableFormatter(context.getString(R.string.yz), "1");
            // The drawable is built from the resources of the RecyclerView the adapter reports,
            // not from the stored context.
            holder.container.setBackgroundDrawable(VectorDrawableCompat.create(adapter.getRecyclerView().getResources(), R.drawable.m6, null));
        } else {
            formatter = new SpannableFormatter(context.getString(R.string.yz), "3");
            holder.container.setBackgroundDrawable(VectorDrawableCompat.create(adapter.getRecyclerView().getResources(), R.drawable.ks, null));
        }
        formatter.setColors(ResourceUtils.getColorRes(R.color.cz), ResourceUtils.getColorRes(R.color.le));
        // build() runs after setColors, so the text placed on the title already carries both
        // colours.
        holder.titleView.setText(formatter.build());
        // detach the listener so restoring the state does not fire it
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(checked);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The field is written back first so a rebind after recycling shows the user's
                // choice. This also holds when no listener was set.
                checked = isChecked;
                if (checkedListener != null) {
                    checkedListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
    }

    class GuideItemHolder extends BaseViewHolder {
        private CheckBox checkBox;
        private TextView titleView;
        private RelativeLayout container;

        private GuideItemHolder(View view, ItemAdapter2 adapter) {
            super(view, adapter);
            checkBox = (CheckBox) view.findViewById(R.id.s5);
            titleView = (TextView) view.findViewById(R.id.a91);
            container = (RelativeLayout) view.findViewById(R.id.atu);
        }
    }
}

/*
 * A list row that shows a count inside a formatted label next to a checkbox, and keeps the checked
 * state in the item so the state outlives the recycled view. The constructor makes the row visible
 * and neither swipeable nor draggable. bindViewHolder writes count and checked into whichever
 * holder the adapter passes, then sends user toggles back into the field and on to the listener
 * set by setCheckedChangeListener. setCount and setChecked change only the fields, so the view
 * shows the new values at the next bind.
 */
package com.selrotor.booster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

public class CountCheckItem extends BaseFlexibleItem<CountCheckItem.CountCheckHolder> {

    private int count;
    private boolean checked;
    private Context context;
    private CompoundButton.OnCheckedChangeListener checkedListener;

    public CountCheckItem(Context context, int count, boolean checked) {
        this.context = context;
        this.count = count;
        this.checked = checked;
        setSwipeable(false);
        setHidden(false);
        setDraggable(false);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        checkedListener = checkedChangeListener;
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
        return R.layout.jk;
    }

    @Override
    public CountCheckHolder createViewHolder(ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent) {
        return new CountCheckHolder(inflater.inflate(getLayoutId(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(ItemAdapter2 adapter, final CountCheckHolder holder, int position, List payloads) {
        // The count is the format argument of the string resource. A count changed through
        // setCount appears only after the adapter rebinds this row.
        holder.label.setText(context.getString(R.string.gt, count));
        // detach the listener so restoring the state does not fire it
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(checked);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The field is updated before the listener runs, so a later rebind restores the
                // user's choice and not the constructor value. This also holds when no listener
                // was set.
                checked = isChecked;
                if (checkedListener != null) {
                    checkedListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
    }

    class CountCheckHolder extends BaseViewHolder {
        private CheckBox checkBox;
        private TextView label;

        private CountCheckHolder(View view, ItemAdapter2 adapter) {
            super(view, adapter);
            label = (TextView) view.findViewById(R.id.al8);
            checkBox = (CheckBox) view.findViewById(R.id.al7);
        }
    }

}

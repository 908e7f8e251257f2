package com.selrotor.booster;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridazo.test.view.ThreeStatesCheckBox;

import java.util.List;

/**
 * List row for one clipboard entry. The item's expired flag also serves as the checkbox state: 2
 * is checked, 0 is unchecked.
 */
public class ClipboardItemBinder extends FlexItem {
    private ClipboardItem item;

    private ClipboardManagerActivity listener;

    public ClipboardItemBinder(ClipboardManagerActivity listener, ClipboardItem item) {
        super();
        this.listener = listener;
        this.item = item;
    }

    @Override
    public boolean equals(Object obj) {
        // Two binders are equal when their items share a database id, regardless of text or time.
        return this == obj || obj != null && getClass() == obj.getClass() && item.id == ((ClipboardItemBinder) obj).item.id;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fm;
    }

    public ClipboardViewHolder inflateHolder(ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent) {
        return new ClipboardViewHolder(inflater.inflate(getLayoutId(), parent, false), adapter);
    }

    public void bindHolder(ItemAdapter2 adapter, ClipboardViewHolder holder, int position, List payloads) {
        holder.titleView.setText(item.content);
        holder.timeView.setText(ClipboardHelper.formatTime(AppContextHolder.getContext(), item.createTime));
        // The old listener is detached before the state is restored. Any callback raised by
        // setCheckedState then cannot reach the previously bound item.
        holder.checkBox.setOnCheckBoxClickListener(null);
        holder.checkBox.setCheckedState(item.expired ? 2 : 0);
        holder.checkBox.setOnCheckBoxClickListener(new ThreeStatesCheckBox.OnCheckBoxClickListener() {
            @Override
            public void onCheckBoxClick(ThreeStatesCheckBox checkBox, int state) {
                // Only state 2 marks the item. Any other state clears it, and the activity is told
                // after every click.
                item.expired = state == 2;
                listener.updateSelectAllState();
            }
        });
    }


    class ClipboardViewHolder extends BaseViewHolder {
        private ViewGroup itemContainer;
        private TextView titleView;
        private TextView timeView;
        private ThreeStatesCheckBox checkBox;

        private ClipboardViewHolder(View itemView, ItemAdapter2 adapter) {
            super(itemView, adapter);
            itemContainer = itemView.findViewById(R.id.su);
            titleView = itemView.findViewById(R.id.sw);
            timeView = itemView.findViewById(R.id.st);
            checkBox = itemView.findViewById(R.id.ss);
        }

        /**
         * Only the front view is supplied, and both rear views are null.
         */
        @Override
        public View getFrontView() {
            return itemContainer;
        }

        @Override
        public View getRearLeftView() {
            return null;
        }

        @Override
        public View getRearRightView() {
            return null;
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent) {
        return inflateHolder(adapter, inflater, parent);
    }

    @Override
    public void bindViewHolder(ItemAdapter2 adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindHolder(adapter, (ClipboardViewHolder) holder, position, payloads);
    }
}

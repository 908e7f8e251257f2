/*
 * A row for one NotificationInfo. It shows an app icon looked up by the notification's tag, the
 * ticker as the title, the text as an optional subtitle, and a checkbox whose state lives in the
 * item. equals and hashCode both use notificationId, so two items for the same notification match
 * in sets and maps whatever their checked state. bindViewHolder restores the checkbox with its
 * listener detached and updates the field before it forwards a user toggle to the listener from
 * setCheckedChangeListener. It also sets bound, which getBound exposes so callers can tell whether
 * the row has been bound at least once.
 */
package com.selrotor.booster;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class PromoItem extends FlexItem<PromoItem.PromoItemHolder> {
    private boolean checked;
    /**
     * False until the first bindViewHolder call, then true for the rest of the item's life.
     */
    private boolean bound;
    private NotificationInfo item;
    private Context context;

    private CompoundButton.OnCheckedChangeListener checkedListener;

    /**
     * notificationInfo must not be null, because equals, hashCode and bindViewHolder all
     * dereference it.
     */
    public PromoItem(Context context, NotificationInfo notificationInfo, boolean checked) {
        item = notificationInfo;
        this.checked = checked;
        this.context = context;
        this.setHidden(false);
        this.setSwipeable(false);
        this.setDraggable(false);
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

    public boolean getBound() {
        return bound;
    }

    public NotificationInfo getItem() {
        return item;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!(o instanceof PromoItem)) {
            return false;
        }
        PromoItem promoItem = (PromoItem) o;
        // Only the id is compared. Ticker, text, tag and checked state play no part.
        return item.notificationId == promoItem.item.notificationId;
    }

    @Override
    public int hashCode() {
        // Derived from the same id that equals compares, so equal items always give equal hashes.
        return (int) item.notificationId;
    }

    @Override
    public int getLayoutId() {
        return R.layout.jj;
    }

    @Override
    public PromoItemHolder createViewHolder(ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent) {
        Logger3.log("NESTED_SCROLL_VIEW", "createViewHolder()");
        return new PromoItemHolder(inflater.inflate(getLayoutId(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(ItemAdapter2 adapter, final PromoItemHolder holder, int position, List payloads) {
        // The tag is the key the icon loader resolves into the image placed in the holder.
        AppIconLoader.createRequest(context).load(item.tag).into(holder.imageView);
        holder.titleView.setText(item.ticker);
        // A null or empty text hides the subtitle. The else branch sets VISIBLE explicitly because
        // a recycled holder may have been hidden by an earlier row.
        if (TextUtils.isEmpty(item.text)) {
            holder.subtitleView.setVisibility(View.GONE);
        } else {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(item.text);
        }

        // detach the listener so restoring the state does not fire it
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(checked);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The field is written back first so a rebind after recycling keeps the user's
                // choice, even when no listener was set.
                checked = isChecked;
                if (checkedListener != null) {
                    checkedListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
        if (!bound) {
            bound = true;
        }
    }

    class PromoItemHolder extends BaseViewHolder {
        private CheckBox checkBox;
        private ImageView imageView;
        private TextView titleView;
        private TextView subtitleView;
        private ViewGroup container;

        private PromoItemHolder(View view, ItemAdapter2 adapter) {
            super(view, adapter);
            checkBox = (CheckBox) view.findViewById(R.id.s5);
            imageView = (ImageView) view.findViewById(R.id.a_w);
            titleView = (TextView) view.findViewById(R.id.b_6);
            subtitleView = (TextView) view.findViewById(R.id.uv);
            // This container is what getFrontView returns, rather than the whole row view.
            container = (ViewGroup) view.findViewById(R.id.a6d);
        }

        @Override
        public View getFrontView() {
            return container;
        }
    }
}

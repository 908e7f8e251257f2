/*
 * Renders one of four kinds of list, fixed by the mode given at construction: alarm apps, music
 * players, calculator apps or plain strings. A caller stores a list, and for the app modes the
 * currently chosen entry, through the setter that matches the mode, and registers the matching
 * listener. When a row is bound, its element is cast to the mode's type, its title is set and a
 * click handler is attached. In the app modes the row also gets a check mark if it matches the
 * stored choice, and an icon loaded by package name.
 */
package com.selrotor.booster;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter {
    /**
     * Chooses which branch of onBindViewHolder runs; it never changes after construction.
     */
    private int mode;
    /**
     * Raw list holding whatever element type the last setter stored; the setter used must match
     * the mode, because binding casts each element to that mode's type.
     */
    private List items;
    /**
     * In mode 1 its fields are read during every bind with no null check, so it must be set before
     * rows are bound.
     */
    private ChosenAppPrefs.MusicPlayerChoice changedItem;
    private ItemChangeListener changeListener;
    /**
     * In mode 0 its package name is read during every bind with no null check, so it must be set
     * before rows are bound.
     */
    private ChosenAppPrefs.AlarmChoice selectedItem;
    private ItemSelectListener selectListener;
    /**
     * In mode 2 its package name is read during every bind with no null check, so it must be set
     * before rows are bound.
     */
    private ChosenAppPrefs.CalculatorChoice pickedItem;
    private ItemPickListener pickListener;
    private PositionClickListener positionListener;

    public ItemAdapter(int mode) {
        this.mode = mode;
    }

    public void setChangeItems(List<ChosenAppPrefs.MusicPlayerChoice> items, ChosenAppPrefs.MusicPlayerChoice changed) {
        this.items = items;
        changedItem = changed;
    }

    public void setPickItems(List<ChosenAppPrefs.CalculatorChoice> items, ChosenAppPrefs.CalculatorChoice picked) {
        this.items = items;
        pickedItem = picked;
    }

    public void setSelectItems(List<ChosenAppPrefs.AlarmChoice> items, ChosenAppPrefs.AlarmChoice selected) {
        this.items = items;
        selectedItem = selected;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setChangeListener(ItemChangeListener listener) {
        changeListener = listener;
    }

    public void setSelectListener(ItemSelectListener listener) {
        selectListener = listener;
    }

    public void setPickListener(ItemPickListener listener) {
        pickListener = listener;
    }

    public void setPositionListener(PositionClickListener listener) {
        positionListener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent so its layout params apply, but with attachToRoot false,
        // because RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.it, parent, false);
        return new ItemViewHolder(view);
    }

    // Mode: 0 alarm, 1 music player, 2 calculator, 3 plain text entries
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever returns ItemViewHolder.
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        switch (mode) {
            case 1:
                final ChosenAppPrefs.MusicPlayerChoice musicItem = (ChosenAppPrefs.MusicPlayerChoice) items.get(position);
                itemHolder.title.setText(musicItem.appName);
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (changeListener != null) {
                            changeListener.onItemChanged(musicItem);
                        }
                    }
                });
                // A music entry counts as chosen only when both package and activity match;
                // TextUtils.equals treats two nulls as equal, so entries without an activity match
                // a choice without one.
                if (TextUtils.equals(musicItem.packageName, changedItem.packageName)
                        && TextUtils.equals(musicItem.activityInfo, changedItem.activityInfo)) {
                    // Each branch sets visibility both ways, because recycled rows keep the state
                    // of the row they last showed.
                    itemHolder.checkMark.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.checkMark.setVisibility(View.GONE);
                }
                AppIconLoader.createRequest(AppContext2.getContext()).load(musicItem.packageName).into(itemHolder.icon);
                break;
            case 0:
                final ChosenAppPrefs.AlarmChoice alarmItem = (ChosenAppPrefs.AlarmChoice) items.get(position);
                itemHolder.title.setText(alarmItem.appName);
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectListener != null) {
                            selectListener.onItemSelected(alarmItem);
                        }
                    }
                });
                // Alarm entries are matched on package name alone.
                if (TextUtils.equals(alarmItem.packageName, selectedItem.packageName)) {
                    itemHolder.checkMark.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.checkMark.setVisibility(View.GONE);
                }
                AppIconLoader.createRequest(AppContext2.getContext()).load(alarmItem.packageName).into(itemHolder.icon);
                break;
            case 2:
                final ChosenAppPrefs.CalculatorChoice calculatorItem = (ChosenAppPrefs.CalculatorChoice) items.get(position);
                itemHolder.title.setText(calculatorItem.appName);
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pickListener != null) {
                            pickListener.onItemPicked(calculatorItem);
                        }
                    }
                });
                // Calculator entries are matched on package name alone.
                if (TextUtils.equals((calculatorItem).packageName, pickedItem.packageName)) {
                    itemHolder.checkMark.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.checkMark.setVisibility(View.GONE);
                }
                AppIconLoader.createRequest(AppContext2.getContext()).load(calculatorItem.packageName).into(itemHolder.icon);
                break;
            case 3:
                itemHolder.title.setText((String) items.get(position));
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (positionListener != null) {
                            // Reads the position at click time rather than the captured bind
                            // position, so the listener gets the row's current place in the list.
                            positionListener.onItemClick(itemHolder.getAdapterPosition());
                        }
                    }
                });
                // Plain text rows hide the icon.
                itemHolder.icon.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 while no setter has run, so the adapter can be attached before its data
        // arrives.
        return items == null ? 0 : items.size();
    }

    /**
     * There is one callback interface per mode, and each is fired only from its own mode's click
     * handler.
     */
    public interface ItemChangeListener {
        void onItemChanged(ChosenAppPrefs.MusicPlayerChoice choice);
    }

    public interface ItemSelectListener {
        void onItemSelected(ChosenAppPrefs.AlarmChoice choice);
    }

    public interface ItemPickListener {
        void onItemPicked(ChosenAppPrefs.CalculatorChoice choice);
    }

    public interface PositionClickListener {
        void onItemClick(int position);
    }

    /**
     * Looks up the title, icon and check mark views once for each inflated row, so binding does
     * not search the view tree again.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        ImageView checkMark;

        public ItemViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.fw);
            icon = (ImageView) view.findViewById(R.id.ee);
            checkMark = (ImageView) view.findViewById(R.id.b03);

        }
    }
}

package com.selrotor.booster;

import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridazo.test.view.ThreeStatesCheckBox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One checkable row of the junk detail list: the junk of one kind or one app, inside a category.
 * It holds the records that a clean deletes while it is checked, and may open onto rows the user
 * can ignore one by one (JunkGroupItem); ignoring a row takes its records out.
 */
public class JunkSection extends FlexItem<JunkSection.SectionViewHolder> implements GroupItem<JunkGroupItem>, ItemParent {

    private final JunkCategory group;
    private final String title;
    /** The app whose icon the row shows, or null. */
    private final String packageName;
    private final List<JunkRecord> records = new ArrayList<>();
    private final List<JunkGroupItem> items = new ArrayList<>();
    private boolean checked = true;
    private boolean expanded;

    public JunkSection(JunkCategory group, String title, String packageName) {
        this.group = group;
        this.title = title;
        this.packageName = packageName;
    }

    public JunkCategory getGroup() {
        return group;
    }

    public void addRecord(JunkRecord record) {
        records.add(record);
    }

    public List<JunkRecord> getRecords() {
        return records;
    }

    public void addItem(JunkGroupItem item) {
        item.setSection(this);
        items.add(item);
    }

    public List<JunkGroupItem> getItems() {
        return items;
    }

    /**
     * Takes an ignored row out, with its records: every record of the app for a SYSTEM_JUNK row,
     * the record of its folder for an APP_JUNK row.
     */
    public void removeItem(JunkGroupItem item) {
        items.remove(item);
        Iterator<JunkRecord> iterator = records.iterator();
        while (iterator.hasNext()) {
            JunkRecord record = iterator.next();
            boolean systemJunk = TextUtils.equals(item.getCategory(), "SYSTEM_JUNK")
                    && TextUtils.equals(record.getPackageName(), item.getLabel());
            boolean appJunk = TextUtils.equals(item.getCategory(), "APP_JUNK")
                    && TextUtils.equals(record.getPath(), item.getPath());
            if (systemJunk || appJunk) {
                iterator.remove();
            }
        }
        group.onSectionChanged();
    }

    public long getSize() {
        long size = 0;
        for (JunkRecord record : records) {
            size += record.getSize();
        }
        return size;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public int getExpansionLevel() {
        return 1;
    }

    @Override
    public List<JunkGroupItem> getSubItems() {
        return items;
    }

    @Override
    public int getLayoutId() {
        return R.layout.junk_section_item;
    }

    @Override
    public SectionViewHolder createViewHolder(ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent) {
        return new SectionViewHolder(inflater.inflate(getLayoutId(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(final ItemAdapter2 adapter, SectionViewHolder holder, int position, List payloads) {
        holder.titleView.setText(title);
        holder.sizeView.setText(new FileSizeFormatter(getSize()).text);
        if (packageName != null) {
            AppIconLoader.createRequest(holder.itemView.getContext()).load(packageName).into(holder.iconView);
        } else {
            holder.iconView.setImageResource(R.drawable.fa);
        }
        holder.checkBox.setTag(this);
        holder.checkBox.setCheckedState(checked ? 2 : 0);
        holder.checkBox.setOnCheckBoxClickListener(new ThreeStatesCheckBox.OnCheckBoxClickListener() {
            @Override
            public void onCheckBoxClick(ThreeStatesCheckBox checkBox, int newCheckState) {
                JunkSection section = (JunkSection) checkBox.getTag();
                section.checked = newCheckState == 2;
                section.group.onSectionChanged();
                // The category row shows the new check state as well.
                adapter.notifyDataSetChanged();
            }
        });
    }

    static class SectionViewHolder extends BaseViewHolder {
        final AppCompatImageView iconView;
        final TextView titleView;
        final TextView sizeView;
        final ThreeStatesCheckBox checkBox;

        SectionViewHolder(View view, ItemAdapter2 adapter) {
            super(view, adapter);
            iconView = (AppCompatImageView) view.findViewById(R.id.junk_section_icon);
            titleView = (TextView) view.findViewById(R.id.junk_section_title);
            sizeView = (TextView) view.findViewById(R.id.junk_section_size);
            checkBox = (ThreeStatesCheckBox) view.findViewById(R.id.junk_section_check);
        }
    }
}

package com.selrotor.booster;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridazo.test.view.ThreeStatesCheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * A top row of the junk detail list (system junk, app junk, junk files) over its sections. Its
 * checkbox covers all of them: 2 all checked, 1 some, 0 none.
 */
public class JunkCategory extends FlexItem<JunkCategory.CategoryViewHolder> implements GroupItem<JunkSection>, ItemParent {

    /**
     * Told whenever what is checked, or what is left to clean, changes.
     */
    public interface SelectionListener {
        void onSelectionChanged();
    }

    private final String title;
    private final SelectionListener listener;
    private final List<JunkSection> sections = new ArrayList<>();
    private boolean expanded = true;

    public JunkCategory(String title, SelectionListener listener) {
        this.title = title;
        this.listener = listener;
    }

    public void addSection(JunkSection section) {
        sections.add(section);
    }

    public void removeSection(JunkSection section) {
        sections.remove(section);
        listener.onSelectionChanged();
    }

    public List<JunkSection> getItems() {
        return sections;
    }

    public long getSize() {
        long size = 0;
        for (JunkSection section : sections) {
            size += section.getSize();
        }
        return size;
    }

    public long getSelectedSize() {
        long size = 0;
        for (JunkSection section : sections) {
            if (section.isChecked()) {
                size += section.getSize();
            }
        }
        return size;
    }

    int getCheckState() {
        int checked = 0;
        for (JunkSection section : sections) {
            if (section.isChecked()) {
                checked++;
            }
        }
        return checked == 0 ? 0 : checked == sections.size() ? 2 : 1;
    }

    void onSectionChanged() {
        listener.onSelectionChanged();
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
        return 0;
    }

    @Override
    public List<JunkSection> getSubItems() {
        return sections;
    }

    @Override
    public int getLayoutId() {
        return R.layout.junk_category_item;
    }

    @Override
    public CategoryViewHolder createViewHolder(ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent) {
        return new CategoryViewHolder(inflater.inflate(getLayoutId(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(final ItemAdapter2 adapter, CategoryViewHolder holder, int position, List payloads) {
        holder.titleView.setText(title);
        holder.sizeView.setText(new FileSizeFormatter(getSize()).text);
        // The tag carries the bound item, so a recycled holder acts on the row it shows now.
        holder.checkBox.setTag(this);
        holder.checkBox.setCheckedState(getCheckState());
        holder.checkBox.setOnCheckBoxClickListener(new ThreeStatesCheckBox.OnCheckBoxClickListener() {
            @Override
            public void onCheckBoxClick(ThreeStatesCheckBox checkBox, int newCheckState) {
                JunkCategory category = (JunkCategory) checkBox.getTag();
                for (JunkSection section : category.sections) {
                    section.setChecked(newCheckState == 2);
                }
                category.listener.onSelectionChanged();
                adapter.notifyDataSetChanged();
            }
        });
    }

    static class CategoryViewHolder extends BaseViewHolder {
        final TextView titleView;
        final TextView sizeView;
        final ThreeStatesCheckBox checkBox;

        CategoryViewHolder(View view, ItemAdapter2 adapter) {
            super(view, adapter);
            titleView = (TextView) view.findViewById(R.id.junk_category_title);
            sizeView = (TextView) view.findViewById(R.id.junk_category_size);
            checkBox = (ThreeStatesCheckBox) view.findViewById(R.id.junk_category_check);
        }
    }
}

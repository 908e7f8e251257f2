/*
 * Shows one entry that the user can exclude from cleaning, as a row in an expandable RecyclerView
 * list, and keeps links to its owning JunkSection and its header parent. The category decides the
 * rest. "SYSTEM_JUNK" rows show an icon and an app name looked up from the label. "APP_JUNK" rows
 * show the path. Tapping a row removes it from the adapter and from its section, then records it
 * as ignored in CleanPrefs. For "APP_JUNK", a section left empty is also removed from its group,
 * and the group is collapsed once it has no items.
 */
package com.selrotor.booster;

import android.animation.Animator;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class JunkGroupItem extends FlexItem implements ExpandableItem {

    private ItemParent parent;

    private JunkSection section;

    /**
     * Only "SYSTEM_JUNK" and "APP_JUNK" are acted on in binding and in the click handler; any
     * other value draws nothing and, when tapped, is only removed from the list.
     */
    private String category;

    /**
     * For "SYSTEM_JUNK" this value goes to the icon loader, the app-name lookup and
     * CleanPrefs.addIgnoredPackage; for "APP_JUNK" it becomes the name of the JunkRecord marked as
     * ignored.
     */
    private String label;

    private String path;

    public JunkGroupItem(String category) {
        this.category = category;
    }

    public JunkSection getSection() {
        return section;
    }

    public void setSection(JunkSection section) {
        this.section = section;
    }

    public String getCategory() {
        // Returns "" for null so the TextUtils.equals checks and the string switch in
        // bindViewHolder never see null.
        return category == null ? "" : category;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label == null ? "" : label;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path == null ? "" : path;
    }

    @Override
    public ItemParent getHeader() {
        return parent;
    }

    @Override
    public void setHeader(ItemParent parent) {
        this.parent = parent;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity equality keeps two items with the same category distinct when the adapter and
        // section remove one of them; hashCode on category stays consistent with it, since an
        // object always has its own category.
        return this == obj;
    }

    @Override
    public int hashCode() {
        return category.hashCode();
    }

    @Override
    public int getLayoutId() {
        return R.layout.k5;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ItemAdapter2 adapter, LayoutInflater inflater,
            ViewGroup parent) {
        return newViewHolder(adapter, inflater, parent);
    }

    @Override
    public void bindViewHolder(ItemAdapter2 adapter, RecyclerView.ViewHolder holder, int position,
            List payloads) {
        bindViewHolder(adapter, (JunkItemViewHolder) holder, position, payloads);
    }

    public JunkItemViewHolder newViewHolder(final ItemAdapter2 adapter,
            LayoutInflater inflater, ViewGroup parent) {
        return new JunkItemViewHolder(inflater.inflate(getLayoutId(), parent, false), adapter);
    }

    /**
     * The tag stores this item on the view, and the listener reads it back from the clicked view
     * rather than from the enclosing instance.
     */
    public void bindViewHolder(final ItemAdapter2 adapter, JunkItemViewHolder holder, int position,
            List payloads) {
        holder.rootView.setTag(this);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JunkGroupItem junkGroupItem = (JunkGroupItem) view.getTag();
                // The row leaves the adapter first, with no delay, before the section and
                // preferences are updated.
                adapter.removeItemDelayed(junkGroupItem, 0L, true);
                junkGroupItem.getSection().removeItem(junkGroupItem);
                if (TextUtils.equals(junkGroupItem.getCategory(), "SYSTEM_JUNK")) {
                    CleanPrefs.addIgnoredPackage(junkGroupItem.getLabel());
                } else if (TextUtils.equals(junkGroupItem.getCategory(), "APP_JUNK")) {
                    JunkRecord child = new JunkRecord(junkGroupItem.getLabel(), null);
                    child.setPath(junkGroupItem.getPath());
                    CleanPrefs.addIgnoredJunk(child);
                    // Only the "APP_JUNK" branch cleans up an emptied section; an emptied
                    // "SYSTEM_JUNK" section stays in its group.
                    if (junkGroupItem.getSection().getItems().isEmpty()) {
                        junkGroupItem.getSection().getGroup().removeSection(junkGroupItem.getSection());
                        adapter.removeItemDelayed(junkGroupItem.getSection(), 0L, true);
                        if (junkGroupItem.getSection().getGroup().getItems().isEmpty()) {
                            junkGroupItem.getSection().getGroup().setExpanded(false);
                        }
                    }
                }
                // A full refresh follows, because the item, and possibly its section, were removed
                // and the group may have collapsed.
                adapter.notifyDataSetChanged();
            }
        });

        switch (getCategory()) {
            case "SYSTEM_JUNK":
                AppIconLoader.createRequest(adapter.getRecyclerView().getContext()).load(getLabel()).into(holder.iconView);
                String appName = AppNameProvider.getInstance().getAppName(getLabel());
                if (appName != null) {
                    holder.titleView.setText(appName);
                }
                break;
            case "APP_JUNK":
                String path = getPath();
                if (path != null) {
                    holder.titleView.setText(path);
                }
                break;
        }
    }

    /**
     * Holds the row's title, icon and clickable image; rootView carries both the tag and the click
     * listener set in bindViewHolder.
     */
    class JunkItemViewHolder extends BaseViewHolder {

        TextView titleView;

        AppCompatImageView iconView;

        AppCompatImageView rootView;

        public JunkItemViewHolder(View itemView, ItemAdapter2 adapter) {
            super(itemView, adapter);

            titleView = (TextView) itemView.findViewById(R.id.adr);
            iconView = (AppCompatImageView) itemView.findViewById(R.id.adu);
            rootView = (AppCompatImageView) itemView.findViewById(R.id.adp);
        }

        @Override
        public void animateIn(List<Animator> animators, int depth, boolean isExpand) {
            // Each row gets the shared entry animation with 0.2f passed to the helper, whatever
            // the depth or expand direction.
            ItemAnimatorHelper.addEntryAnimator(animators, itemView, adapter.getRecyclerView(), 0.2f);
        }
    }
}

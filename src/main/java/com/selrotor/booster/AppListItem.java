/*
 * Binds one AppEntry to a list row showing its icon, its label and two toggle images, one for junk
 * and one for private. Tapping a toggle flips the flag on the AppEntry, swaps the image and
 * records the change through JunkDataRepository, and these toggles never leave both flags true.
 * Items compare and hash by package name, so two items for the same package count as equal.
 */
package com.selrotor.booster;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AppListItem extends FlexItem<AppListItem.AppItemViewHolder> {
    /**
     * As built by AppListFragment, this is the same object as in the host activity's app list, so
     * toggles here change what every tab and the activity's exit counts read.
     */
    private AppEntry appEntry;
    private Context context;

    public AppListItem(Context context, AppEntry appEntry) {
        this.context = context;
        this.appEntry = appEntry;
        // Rows react only through their own toggles, not through adapter selection, dragging or
        // swiping.
        setSelectable(false);
        setDraggable(false);
        setSwipeable(false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null ||  getClass() != o.getClass()) {
            return false;
        }
        if (o instanceof AppListItem) {
            AppListItem item = (AppListItem) o;
            return TextUtils.equals(this.appEntry.packageName, item.appEntry.packageName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same field as equals, so equal items hash alike. packageName must be non-null
        // here, while equals tolerates null.
        return this.appEntry.packageName.hashCode();
    }

    @Override
    public int getLayoutId() {
        return R.layout.jq;
    }

    @Override
    public AppItemViewHolder createViewHolder(final ItemAdapter2 adapter, final LayoutInflater inflater, final ViewGroup parent) {
        return new AppItemViewHolder(inflater.inflate(getLayoutId(), parent, false), adapter);
    }


    @Override
    public void bindViewHolder(ItemAdapter2 adapter, final AppItemViewHolder holder, int position, List payloads) {
        // The icon is loaded by package name. The label and both images are set on every bind
        // because holders are reused across rows.
        AppIconLoader.createRequest(context).load(appEntry.packageName).into(holder.iconView);
        holder.labelView.setText(appEntry.label);


        // Image kq marks junk and kr marks not junk; m3 marks private and m5 marks not private.
        // The click handlers below use the same pairs.
        if (appEntry.isJunk) {
            holder.junkToggle.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.kq));
        } else {
            holder.junkToggle.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.kr));
        }

        if (appEntry.isPrivate) {
            holder.privateToggle.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.m3));
        } else {
            holder.privateToggle.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.m5));
        }

        // Listeners are replaced on each bind, so a reused holder acts on this item's entry and
        // not on the one it showed before.
        holder.junkToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appEntry.isJunk) {
                    holder.junkToggle.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.kr));
                    appEntry.isJunk = false;
                    JunkDataRepository.removeJunk(appEntry.packageName);
                } else {
                    holder.junkToggle.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.kq));
                    appEntry.isJunk = true;
                    JunkDataRepository.addJunk(appEntry.packageName);

                    // Marking junk clears private. Example: an entry with isPrivate true and
                    // isJunk false that is tapped here ends with isJunk true and isPrivate false,
                    // after addJunk and then removePrivate are sent to the repository.
                    if (appEntry.isPrivate) {
                        holder.privateToggle.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.m5));
                        appEntry.isPrivate = false;
                        JunkDataRepository.removePrivate(appEntry.packageName);
                    }
                }
            }
        });

        holder.privateToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appEntry.isPrivate) {
                    holder.privateToggle.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.m5));
                    appEntry.isPrivate = false;
                    JunkDataRepository.removePrivate(appEntry.packageName);
                } else {
                    holder.privateToggle.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.m3));
                    appEntry.isPrivate = true;
                    JunkDataRepository.addPrivate(appEntry.packageName);

                    // Mirror rule: marking private clears junk, so these toggles never leave an
                    // entry with both flags set.
                    if (appEntry.isJunk) {
                        holder.junkToggle.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.kr));
                        appEntry.isJunk = false;
                        JunkDataRepository.removeJunk(appEntry.packageName);
                    }
                }
            }
        });
    }

    /**
     * Holds the four views, looked up once per inflated row so binding does not search the view
     * tree again.
     */
    class AppItemViewHolder extends BaseViewHolder {
        private ImageView iconView;
        private TextView labelView;

        private ImageView junkToggle;
        private ImageView privateToggle;

        private AppItemViewHolder(View view, ItemAdapter2 adapter) {
            super(view, adapter);
            iconView = (ImageView) view.findViewById(R.id.ei);
            labelView = (TextView) view.findViewById(R.id.fx);

            junkToggle = (ImageView) view.findViewById(R.id.ae0);
            privateToggle = (ImageView) view.findViewById(R.id.ap4);
        }
    }
}

/*
 * Binds installed themes into a grid for choosing or deleting, with the entry at index 0 treated
 * as the app's built-in theme. Each bind sets the check mark from the item's pending flag and the
 * selection mark from its selected flag. It fills the thumbnail from a fixed drawable at index 0,
 * from a Glide image when images were enabled at setItems time, or from a locally loaded small
 * picture otherwise. Selection mode and the list are set by the owning fragment, which must notify
 * the adapter after changing either; taps go to the AppClickListener.
 */
package com.selrotor.booster;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;
import android.support.v4.content.ContextCompat;

public class UninstallAdapter extends RecyclerView.Adapter {
    private List<AppLockThemeItem> items;
    private Context context;
    /**
     * When true, every cell but index 0 shows its check box; index 0 can never be marked for
     * deletion.
     */
    private boolean selectionMode;
    /**
     * Read from AdConfigChecker once per setItems call, so a change in that setting only takes
     * effect the next time items are set.
     */
    private boolean useImages;
    private AppClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AppViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    UninstallAdapter(Context context) {
        this.context = context;
    }

    void setItems(List<AppLockThemeItem> items) {
        this.items = items;
        useImages = AdConfigChecker.isEnabled();
    }

    public AppViewHolder createHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ix, parent, false));
    }

    public void bindHolder(final AppViewHolder holder, int position) {
        if (selectionMode && position != 0) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.INVISIBLE);
        }

        // The pending flag chooses which check box drawable is shown, even when the box itself is
        // hidden, so the image is right as soon as selection mode turns on.
        if (items.get(position).pending) {
            holder.checkBox.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.kn));
        } else {
            holder.checkBox.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.km));
        }

        // Index 0 always uses the built-in drawable and never the item's picture path or package.
        if (position == 0) {
            holder.thumbnail.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.a_c));
        } else if (useImages) {
            Glide.with(context).load(items.get(position).picPath).override(AdConfigChecker.toPixels(90), AdConfigChecker.toPixels(150)).into(holder.thumbnail);
        } else {
            // Without images, the picture is looked up by package name; the drawable is set as
            // returned.
            Drawable drawable = AppLockThemeUtil.loadThemeSmallPicture(items.get(position).packageName);
            holder.thumbnail.setImageDrawable(drawable);
        }

        // Setting the mark both ways stops a recycled cell from keeping another item's selection.
        if (items.get(position).selected) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.GONE);
        }

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener gets the live adapter position; it must be set before any tap,
                // since it is used without a check.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    void setListener(AppClickListener listener) {
        this.listener = listener;
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView checkBox;
        CardView card;
        ImageView thumbnail;
        ImageView selectedMark;

        private AppViewHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.fo);
            checkBox = (ImageView) itemView.findViewById(R.id.fq);
            thumbnail = (ImageView) itemView.findViewById(R.id.fp);
            selectedMark = (ImageView) itemView.findViewById(R.id.to);
        }
    }

    interface AppClickListener {
        void onItemClick(int position);
    }
}

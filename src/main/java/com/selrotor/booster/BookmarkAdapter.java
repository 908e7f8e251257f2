/*
 * Shows bookmarks in a RecyclerView and keeps a separate list of the entries the user has ticked.
 * Each bind attaches click handlers that pass edit, open and selection changes to one
 * BookmarkListener, which may be null. Edit mode is a flag read during binding, so setEditMode
 * rebinds every row to show or hide the checkbox and edit area. reload clears the selection at
 * once and fetches all bookmarks from BookmarkStore on a worker thread. It then swaps the list and
 * notifies on the main looper before calling its optional callback.
 */
package com.selrotor.booster;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.ViewHolder> {
    private List<BookmarkEntry> bookmarks;
    /**
     * Entries are matched with contains and remove, which fall back to identity because
     * BookmarkEntry defines no equals. Entries from an earlier load never match newly loaded ones.
     */
    private List<BookmarkEntry> selected;
    private boolean editMode;
    private BookmarkListener listener;

    public BookmarkAdapter(List<BookmarkEntry> bookmarks) {
        this.bookmarks = bookmarks;
        this.selected = new ArrayList<>();
    }

    @Override
    public BookmarkAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.f5, viewGroup, false);
        BookmarkAdapter.ViewHolder viewHolder = new BookmarkAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BookmarkAdapter.ViewHolder viewHolder, int i) {
        // Handlers are attached again on each bind because holders are reused. Each closure
        // captures the entry at this position, not the one the holder showed before.
        final BookmarkEntry entry = bookmarks.get(i);
        viewHolder.titleText.setText(entry.title);
        viewHolder.urlText.setText(entry.url);
        // Every bind shows the box checked only if the entry is in selected.
        viewHolder.checkBox.setChecked(selected.contains(entry));
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selected.contains(entry)) {
                    selected.remove(entry);
                } else {
                    selected.add(entry);
                }

                if (listener != null) {
                    // Reports whether anything is still selected. With two rows ticked, unticking
                    // one still passes true; unticking the last passes false.
                    listener.onSelectionChanged(!selected.isEmpty());
                }
            }
        });
        viewHolder.editArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onEdit(entry.id);
                }
            }
        });
        viewHolder.openArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onOpen(entry.url);
                }
            }
        });
        if (editMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.editArea.setVisibility(View.VISIBLE);
            // In edit mode, tapping the row no longer opens its URL. The open listener stays
            // attached, but the view cannot be clicked.
            viewHolder.openArea.setClickable(false);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.editArea.setVisibility(View.GONE);
            viewHolder.openArea.setClickable(true);
        }
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatCheckBox checkBox;
        TextView titleText;
        TextView urlText;
        View editArea;
        View openArea;

        ViewHolder(View itemView) {
            super(itemView);
            checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.lp);
            editArea = itemView.findViewById(R.id.lt);
            titleText = (TextView) itemView.findViewById(R.id.m0);
            urlText = (TextView) itemView.findViewById(R.id.m1);
            openArea = itemView.findViewById(R.id.lu);
        }
    }

    public List<BookmarkEntry> getBookmarks() {
        return bookmarks;
    }

    /**
     * Returns the live list itself, so a caller that hands it to another thread should copy it
     * first.
     */
    public List<BookmarkEntry> getSelected() {
        return selected;
    }

    public void clearSelection() {
        // Does not notify, so visible checkboxes keep their state until the next bind, such as the
        // one setEditMode triggers.
        selected.clear();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public interface OnReloadListener {
        void onReloaded();
    }

    /**
     * The selection is emptied before the fetch starts, so a count read while the load is pending
     * is 0. The list field is replaced only on the main looper, which keeps it in step with
     * notifyDataSetChanged.
     */
    public void reload(final OnReloadListener reloadListener) {
        selected.clear();

        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<BookmarkEntry> list = BookmarkStore.getInstance().getAll();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        bookmarks = list;
                        notifyDataSetChanged();
                        if (reloadListener != null) {
                            reloadListener.onReloaded();
                        }
                    }
                });
            }
        }).start();
    }

    public void setListener(BookmarkListener listener) {
        this.listener = listener;
    }

    public interface BookmarkListener {
        void onEdit(int id);

        void onSelectionChanged(boolean selected);

        void onOpen(String url);
    }
}

package com.selrotor.booster;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridazo.test.module.safebox.FileInfo;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Folder list of the safe box and of its file picker. Each row shows a folder's name, its file
 * count, its first thumbnails and a check mark that selects all its files. Tapping the name opens
 * the folder, tapping a thumbnail opens that file; in select mode tapping the row only checks it.
 */
public class SafeBoxFileAdapter extends RecyclerView.Adapter<SafeBoxFileAdapter.FolderHolder> {

    private static final int THUMBNAILS_PER_ROW = 4;

    interface AdapterListener {
        void onFolderClicked(String destinationPath, FileFolder folder, Set<FileInfo> selectedFileList);

        void onFileClicked(FileInfo item);

        /**
         * The last files of the list were removed.
         */
        void onListEmpty();

        /**
         * VISIBLE when the list has nothing to show, GONE otherwise; sent whenever the list is
         * replaced or shrinks.
         */
        void onEmptyVisibilityChanged(int visibility);
    }

    private final Activity activity;
    private final AdapterListener listener;
    private final List<FileFolder> folders = new ArrayList<>();
    private final Set<FileInfo> selectedFiles = new LinkedHashSet<>();
    private boolean selectMode;

    /**
     * Photos and videos share the layout, so the file type makes no difference to the rows.
     */
    SafeBoxFileAdapter(Activity activity, String fileType, AdapterListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    /**
     * Files selected before are kept only while they are still listed.
     */
    void setFolders(List<FileFolder> newFolders) {
        folders.clear();
        folders.addAll(newFolders);
        Set<FileInfo> listed = new LinkedHashSet<>();
        for (FileFolder folder : folders) {
            listed.addAll(folder.files);
        }
        selectedFiles.retainAll(listed);
        listener.onEmptyVisibilityChanged(folders.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The live selection; callers copy it before changing the files.
     */
    Set<FileInfo> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * Replaces the selection of one folder's files, as the file picker returns it.
     */
    void setFolderSelection(FileFolder folder, List<FileInfo> selected) {
        selectedFiles.removeAll(folder.files);
        selectedFiles.addAll(selected);
        notifyDataSetChanged();
    }

    /**
     * Takes the files out of the list, drops emptied folders and clears the selection.
     */
    void removeFiles(Set<FileInfo> files) {
        Set<FileInfo> removed = new LinkedHashSet<>(files);
        Iterator<FileFolder> iterator = folders.iterator();
        while (iterator.hasNext()) {
            FileFolder folder = iterator.next();
            folder.files.removeAll(removed);
            if (folder.files.isEmpty()) {
                iterator.remove();
            }
        }
        selectedFiles.clear();
        notifyDataSetChanged();
        if (folders.isEmpty()) {
            listener.onListEmpty();
        }
        listener.onEmptyVisibilityChanged(folders.isEmpty() ? View.VISIBLE : View.GONE);
    }

    boolean isEmpty() {
        return folders.isEmpty();
    }

    @Override
    public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderHolder(LayoutInflater.from(activity).inflate(R.layout.safe_box_folder_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final FolderHolder holder, int position) {
        final FileFolder folder = folders.get(position);
        final String name = folderName(folder);
        holder.name.setText(name);
        holder.count.setText(String.valueOf(folder.files.size()));
        holder.check.setImageResource(selectedFiles.containsAll(folder.files) ? R.drawable.a29 : R.drawable.a2a);
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFolder(folder);
            }
        });
        holder.header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    toggleFolder(folder);
                } else {
                    listener.onFolderClicked(name, folder, selectedFiles);
                }
            }
        });

        holder.thumbnails.removeAllViews();
        int size = (int) (72 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < Math.min(THUMBNAILS_PER_ROW, folder.files.size()); i++) {
            final FileInfo file = folder.files.get(i);
            ImageView thumbnail = new ImageView(activity);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = size / 12;
            holder.thumbnails.addView(thumbnail, params);
            Glide.with(activity).load(new File(file.path)).into(thumbnail);
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectMode) {
                        toggleFolder(folder);
                    } else {
                        listener.onFileClicked(file);
                    }
                }
            });
        }
    }

    private void toggleFolder(FileFolder folder) {
        if (selectedFiles.containsAll(folder.files)) {
            selectedFiles.removeAll(folder.files);
        } else {
            selectedFiles.addAll(folder.files);
        }
        notifyDataSetChanged();
    }

    /**
     * The folder's own name; for hidden photos that is the name of the folder they came from.
     */
    private static String folderName(FileFolder folder) {
        if (TextUtils.isEmpty(folder.path)) {
            return "";
        }
        return new File(folder.path).getName();
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    static class FolderHolder extends RecyclerView.ViewHolder {
        final View header;
        final TextView name;
        final TextView count;
        final ImageView check;
        final LinearLayout thumbnails;

        FolderHolder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.folder_header);
            name = (TextView) itemView.findViewById(R.id.folder_name);
            count = (TextView) itemView.findViewById(R.id.folder_count);
            check = (ImageView) itemView.findViewById(R.id.folder_check);
            thumbnails = (LinearLayout) itemView.findViewById(R.id.folder_thumbnails);
        }
    }
}

/*
 * Shows one folder of hidden files as a four-column thumbnail grid and lets the user select files
 * to delete or unhide. onCreate reads the folder name and FileInfo list from the intent's bundle,
 * hands them to FileAdapter and wires its listener: a tap opens SafeBoxFilePreviewActivity, and a
 * long press enters selection mode. setSelectionMode keeps the activity's selectionMode flag, the
 * menu item title, the bottom bar and the adapter in step, and the adapter reads the outer
 * selectionMode when binding. The bottom-bar buttons take the adapter's live selection list, act
 * on it through SafeBoxManager, then drop the same files from the grid.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bridazo.test.module.safebox.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class SafeBoxFolderActivity extends SafeBoxLockActivity {
    /**
     * Read by FileAdapter.onBindViewHolder to choose between select-toggle handling and
     * open/long-press handling.
     */
    private boolean selectionMode;
    /**
     * Set in onCreateOptionsMenu; setSelectionMode dereferences it, so selection mode can only be
     * switched once the options menu exists.
     */
    private Menu menu;
    private View bottomBar;

    private FileAdapter adapter;
    private String fileType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or empty extra falls back to photos. The value is forwarded to the preview and
        // decides the Photo/Video analytics label.
        fileType = getIntent().getStringExtra("INTENT_EXTRA_KEY_FILE_TYPE");
        if (TextUtils.isEmpty(fileType)) {
            // The default is a picture
            fileType = "FILE_TYPE_PHOTO";
        }
        // The bundle extra is required because it is dereferenced without a null check. A missing
        // file list, by contrast, just gives an empty grid.
        Bundle bundle = getIntent().getBundleExtra("INTENT_EXTRA_KEY_BUNDLE");
        String folderName = bundle.getString("BUNDLE_EXTRA_KEY_FOLDER_NAME");
        List<FileInfo> fileInfoList = bundle.getParcelableArrayList("BUNDLE_EXTRA_KEY_ALL_FILE_INFO_LIST");
        if (fileInfoList == null) {
            fileInfoList = new ArrayList<>();
        }

        setContentView(R.layout.de);
        setSupportActionBar((Toolbar) findViewById(R.id.b_a));
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setTitle(folderName);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.atm);
        // Four thumbnails per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setHasFixedSize(true);
        adapter = new FileAdapter(this, fileInfoList);
        adapter.setListener(new FileListener() {
            @Override
            public void onFileClick(FileInfo fileInfo) {
                if (fileInfo == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable("BUNDLE_EXTRA_KEY_A_FILE_INFO", fileInfo);
                // The preview receives only the tapped file, plus the hidden-path list passed
                // through unchanged from this activity's own intent, which is null if the caller
                // sent none.
                startActivity(new Intent(SafeBoxFolderActivity.this, SafeBoxFilePreviewActivity.class)
                        .putExtra("INTENT_EXTRA_KEY_BUNDLE", bundle)
                        .putExtra("INTENT_EXTRA_KEY_FILE_TYPE", fileType)
                        .putStringArrayListExtra("INTENT_EXTRA_KEY_HIDDEN_FILE_PATHS_LIST", getIntent().getStringArrayListExtra("INTENT_EXTRA_KEY_HIDDEN_FILE_PATHS_LIST")));
            }

            @Override
            public void onLongPress() {
                setSelectionMode(true);
            }
        });
        recyclerView.setAdapter(adapter);

        bottomBar = findViewById(R.id.mi);
        findViewById(R.id.mb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the adapter's own selectedFiles list, not a copy, so the confirm
                // callback acts on whatever is selected when it runs.
                final List<FileInfo> selected = adapter.getSelectedFiles();
                // An empty selection does nothing, not even logging. Otherwise the event is
                // labelled "Photo" only for FILE_TYPE_PHOTO and "Video" for any other type.
                if (selected.size() > 0) {

                    // Add a DELETE event
                    EventTracker.logEvent("SafeBox_Button_Clicked",
                            "Action", "Delete",
                            "Type", TextUtils.equals(fileType, "FILE_TYPE_PHOTO") ? "Photo" : "Video");


                    // Files are deleted only from the dialog callback.
                    FeatureSupport.showConfirmDialog(SafeBoxFolderActivity.this, "USER_DELETE", new Runnable() {
                        @Override
                        public void run() {
                            SafeBoxManager.getInstance().deleteFiles(selected);
                            Toast.makeText(AppContext2.getContext(), R.string.a65, Toast.LENGTH_SHORT).show();
                            // Passing the live selection works because removeFiles removes from
                            // allFiles before clearing selectedFiles; the reverse order would
                            // leave the grid unchanged.
                            adapter.removeFiles(selected);
                        }
                    });
                }
            }
        });
        findViewById(R.id.me).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<FileInfo> selected = adapter.getSelectedFiles();
                if (selected.size() > 0) {

                    // Add a UNHIDE event
                    EventTracker.logEvent("SafeBox_Button_Clicked",
                            "Action", "UnHide",
                            "Type", TextUtils.equals(fileType, "FILE_TYPE_PHOTO") ? "Photo" : "Video");

                    // Only the first unhide ever asks for confirmation.
                    if (!FeatureSupport.hasShownUnhideDialog()) {
                        FeatureSupport.showConfirmDialog(SafeBoxFolderActivity.this, "USER_UNHIDE", new Runnable() {
                            @Override
                            public void run() {
                                SafeBoxManager.getInstance().unhideFiles(selected);
                                Toast.makeText(AppContext2.getContext(), R.string.a6v, Toast.LENGTH_SHORT).show();
                                adapter.removeFiles(selected);
                            }
                        });

                        // The flag is set right after the dialog is shown, before the user
                        // answers, so every later unhide skips the dialog whichever button was
                        // pressed.
                        FeatureSupport.setShownUnhideDialog(true);
                    } else {
                        // Same three steps as the dialog callback: unhide, toast, remove from the
                        // grid.
                        SafeBoxManager.getInstance().unhideFiles(selected);
                        Toast.makeText(AppContext2.getContext(), R.string.a6v, Toast.LENGTH_SHORT).show();
                        adapter.removeFiles(selected);
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.q, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.ahc:
                // The menu item flips selection mode both ways.
                setSelectionMode(!selectionMode);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode, which also clears the selection, and only finishes the
        // activity when not selecting.
        if (selectionMode) {
            setSelectionMode(false);
        } else {
            super.onBackPressed();
        }
    }

    private void setSelectionMode(boolean on) {
        // The field is set before adapter.setSelectionMode, whose notifyDataSetChanged rebinds
        // every row and reads this field. The reverse order would bind rows with the old mode.
        selectionMode = on;
        if (on) {
            menu.findItem(R.id.ahc).setTitle(R.string.gh);
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            menu.findItem(R.id.ahc).setTitle(R.string.aa0);
            bottomBar.setVisibility(View.GONE);
        }
        adapter.setSelectionMode(on);
    }

    /**
     * Grid adapter over its own list of files. selectedFiles holds the chosen subset and is
     * cleared whenever selection ends or files are removed.
     */
    class FileAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<FileInfo> allFiles = new ArrayList<>();
        private List<FileInfo> selectedFiles = new ArrayList<>();
        private FileListener listener;

        FileAdapter(Context context, List<FileInfo> files) {
            this.context = context;
            // The caller's entries are added to allFiles, so later removals change only the
            // adapter's list.
            this.allFiles.addAll(files);
        }

        void setListener(FileListener listener) {
            this.listener = listener;
        }

        List<FileInfo> getSelectedFiles() {
            // Returns the live list, so holders of it see later toggles and the clear done in
            // removeFiles.
            return selectedFiles;
        }

        void setSelectionMode(boolean on) {
            if (!on) {
                // Entering selection keeps any current entries, and leaving clears them. Either
                // way every row is rebound so the click handlers swap.
                selectedFiles.clear();
            }
            notifyDataSetChanged();
        }

        void removeFiles(List<FileInfo> deleteFiles) {
            // removeAll matches by FileInfo.equals and removes every matching entry. deleteFiles
            // may be selectedFiles itself, which is why the clear comes second.
            allFiles.removeAll(deleteFiles);
            selectedFiles.clear();
            notifyDataSetChanged();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            return new FileViewHolder(View.inflate(context, R.layout.la, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FileViewHolder) {
                final FileViewHolder viewHolder = (FileViewHolder) holder;
                final FileInfo fileInfo = allFiles.get(position);

                // Holders are recycled, so each bind first resets the thumbnail, check box and
                // highlight left over from a previous file.
                viewHolder.thumbnail.setVisibility(View.GONE);
                viewHolder.thumbnail.setImageDrawable(null);
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.selectedBackground.setVisibility(View.GONE);

                viewHolder.thumbnail.setVisibility(View.VISIBLE);
                // Glide loads the thumbnail straight from the file path. DiskCacheStrategy.RESULT
                // caches the decoded, resized image rather than the source.
                Glide.with(context).load(fileInfo.path).diskCacheStrategy(DiskCacheStrategy.RESULT).into(viewHolder.thumbnail);

                if (selectionMode) {
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                    // Membership is tested with List.contains, so FileInfo.equals decides whether
                    // a file shows as selected.
                    if (selectedFiles.contains(fileInfo)) {
                        viewHolder.checkBox.setImageResource(R.drawable.a29);
                        viewHolder.selectedBackground.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.checkBox.setImageResource(R.drawable.a2a);
                        viewHolder.selectedBackground.setVisibility(View.GONE);
                    }

                    // Click toggles the selected state
                    viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A toggle updates this holder's views directly without notifying the
                            // adapter. It uses the fileInfo captured at this bind, and a rebind
                            // replaces the listener with one for the new file.
                            if (selectedFiles.contains(fileInfo)) {
                                selectedFiles.remove(fileInfo);
                                viewHolder.checkBox.setImageResource(R.drawable.a2a);
                                viewHolder.selectedBackground.setVisibility(View.GONE);
                            } else {
                                selectedFiles.add(fileInfo);
                                viewHolder.checkBox.setImageResource(R.drawable.a29);
                                viewHolder.selectedBackground.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else {
                    // Click opens the preview, long press enters selection mode
                    viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onFileClick(fileInfo);
                            }
                        }
                    });
                    viewHolder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onLongPress();
                            }
                            // Returning true consumes the long press, so the plain click listener
                            // does not also fire.
                            return true;
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            return allFiles.size();
        }

        class FileViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            View selectedBackground;
            AppCompatImageView checkBox;

            FileViewHolder(View itemView) {
                super(itemView);

                thumbnail = (ImageView) itemView.findViewById(R.id.anf);
                selectedBackground = itemView.findViewById(R.id.v_);
                checkBox = (AppCompatImageView) itemView.findViewById(R.id.s7);
            }
        }
    }

    /**
     * Implemented in onCreate: a tap on a non-null file opens the preview, and a long press turns
     * on selection mode.
     */
    interface FileListener {
        void onFileClick(FileInfo fileInfo);

        void onLongPress();
    }
}

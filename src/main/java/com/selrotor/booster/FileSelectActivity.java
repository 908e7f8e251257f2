/*
 * Shows the files of one folder, passed in through the launching intent's bundle, as a four-column
 * grid of thumbnails where each tap toggles a file's selection, and returns the chosen files as
 * the activity result. The intent's lists are copied into FileAdapter, which owns the working
 * selection; each toggle or select-all reports the new size through SelectionChangedListener so
 * updateCount refreshes the count label. Tapping that label packs the folder name and the current
 * selection into a result bundle with RESULT_OK and finishes, while the home button finishes with
 * RESULT_CANCELED. The file type extra is read before the adapter is built and decides whether the
 * video badge and duration views are looked up and shown.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bridazo.test.module.safebox.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class FileSelectActivity extends SafeBoxLockActivity {
    private FileAdapter adapter;
    private String fileType;
    private TextView selectedCountTxtView;

    /**
     * Callback from FileAdapter carrying the selection size after every change, so the activity
     * never has to count the list itself.
     */
    interface SelectionChangedListener {
        void onSelectionCountChanged(int count);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or empty type falls back to photo mode; the field must be set here, before the
        // adapter and its holders read it.
        String fileType = getIntent().getStringExtra("INTENT_EXTRA_KEY_FILE_TYPE");
        String str = "FILE_TYPE_PHOTO";
        this.fileType = TextUtils.isEmpty(fileType) ? str : fileType;
        // The launching intent must carry this bundle, since it is read below without a null
        // check.
        Bundle dataBundle = getIntent().getBundleExtra("INTENT_EXTRA_KEY_BUNDLE");
        String folderName = dataBundle.getString("BUNDLE_EXTRA_KEY_FOLDER_NAME");
        ArrayList<FileInfo> allFiles = dataBundle.getParcelableArrayList("BUNDLE_EXTRA_KEY_ALL_FILE_INFO_LIST");
        ArrayList<FileInfo> selectedFiles = dataBundle.getParcelableArrayList("BUNDLE_EXTRA_KEY_SELECTED_FILE_INFO_LIST");
        // Missing lists become empty ones so the adapter and the initial count work with zero
        // items.
        if (allFiles == null) {
            allFiles = new ArrayList<>();
        }
        if (selectedFiles == null) {
            selectedFiles = new ArrayList<>();
        }
        setContentView(R.layout.dd);
        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        // Number of grid columns.
        final int rvChildNum = 4;
        actionBar.setTitle(folderName);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.atm);
        recyclerView.setLayoutManager(new GridLayoutManager(this, rvChildNum));
        recyclerView.setHasFixedSize(true);
        // The adapter copies both lists into its own, so toggling never changes the lists that
        // came in with the intent.
        this.adapter = new FileAdapter(this, allFiles, selectedFiles);
        // Keeps the count label in step with every tap and with select-all.
        this.adapter.setSelectionListener(new SelectionChangedListener() {
            @Override
            public void onSelectionCountChanged(int selectedCount) {
                FileSelectActivity.this.updateCount(selectedCount);
            }
        });
        recyclerView.setAdapter(this.adapter);
        // The count label doubles as the confirm button.
        this.selectedCountTxtView = (TextView) findViewById(R.id.mn);
        this.selectedCountTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle dataBundle2 = new Bundle();
                dataBundle2.putString("BUNDLE_EXTRA_KEY_FOLDER_NAME", folderName);
                // A fresh ArrayList is needed because putParcelableArrayList takes an ArrayList
                // and the adapter exposes a List; order is the order files were added to the
                // selection.
                dataBundle2.putParcelableArrayList("BUNDLE_EXTRA_KEY_SELECTED_FILE_INFO_LIST", new ArrayList<>(FileSelectActivity.this.adapter.getSelectedFiles()));
                Intent intent = new Intent().putExtra("INTENT_EXTRA_KEY_BUNDLE", dataBundle2);
                // -1 is RESULT_OK.
                FileSelectActivity.this.setResult(-1, intent);
                FileSelectActivity.this.finish();
            }
        });
        // The listener only fires on changes, so the starting count comes from the passed
        // selection; this must follow the label lookup because updateCount writes to it.
        updateCount(selectedFiles.size());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.p, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // 0 is RESULT_CANCELED, returned with no data.
                setResult(0);
                finish();
                return true;
            // selectAll only changes data and the count, so every cell is rebound to show its
            // check state.
            case R.id.ahb:
                this.adapter.selectAll();
                this.adapter.notifyDataSetChanged();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void updateCount(int selectedCount) {
        // The count is the format argument of the string resource.
        this.selectedCountTxtView.setText(getResources().getString(R.string.a66, Integer.valueOf(selectedCount)));
    }

    /**
     * Grid adapter whose rows are all files of the folder and whose selection list is the single
     * source of truth for check marks and the returned result.
     */
    class FileAdapter extends RecyclerView.Adapter {
        private SelectionChangedListener selectionListener;
        private List<FileInfo> allFiles = new ArrayList<>();
        private List<FileInfo> selectedFiles = new ArrayList<>();
        private Context context;

        /**
         * Both lists are copied, so the caller's lists are never mutated.
         */
        FileAdapter(Context context, List<FileInfo> allFiles, List<FileInfo> selectedFiles) {
            this.context = context;
            this.allFiles.addAll(allFiles);
            this.selectedFiles.addAll(selectedFiles);
        }

        void setSelectionListener(SelectionChangedListener listener) {
            this.selectionListener = listener;
        }

        /**
         * Returns the live list, not a copy; the activity copies it before putting it in the
         * result.
         */
        List<FileInfo> getSelectedFiles() {
            return this.selectedFiles;
        }

        /**
         * Clearing first keeps the selection free of duplicates; afterwards its order matches
         * allFiles, e.g. files a, b, c with b selected becomes a, b, c.
         */
        void selectAll() {
            this.selectedFiles.clear();
            this.selectedFiles.addAll(this.allFiles);
            if (this.selectionListener != null) {
                this.selectionListener.onSelectionCountChanged(this.selectedFiles.size());
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the item layout's own layout params are not applied
            // from a parent.
            return new ItemViewHolder(View.inflate(this.context, R.layout.l_, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {

            if (holder1 instanceof ItemViewHolder) {
                ItemViewHolder holder = (ItemViewHolder) holder1;
                // Holders are recycled, so every view is first reset to hidden with no image and
                // then shown again for this file.
                final FileInfo file = this.allFiles.get(position);
                holder.thumbnailView.setVisibility(View.GONE);
                holder.thumbnailView.setImageDrawable(null);
                holder.checkIcon.setVisibility(View.GONE);
                holder.selectedOverlay.setVisibility(View.GONE);
                // Video views exist only in video mode; in photo mode the holder fields are null
                // and must not be touched.
                if (TextUtils.equals(FileSelectActivity.this.fileType, "FILE_TYPE_VIDEO")) {
                    holder.videoBadgeView.setVisibility(View.GONE);
                    holder.durationView.setVisibility(View.GONE);
                }
                holder.thumbnailView.setVisibility(View.VISIBLE);
                // Glide loads the thumbnail straight from the file path and caches the transformed
                // result on disk.
                Glide.with(this.context).load(file.path).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.thumbnailView);
                if (TextUtils.equals(FileSelectActivity.this.fileType, "FILE_TYPE_VIDEO")) {
                    holder.videoBadgeView.setVisibility(View.VISIBLE);
                    holder.durationView.setVisibility(View.VISIBLE);
                }
                holder.checkIcon.setVisibility(View.VISIBLE);
                // Membership uses FileInfo equality, so the check mark depends on the file being
                // found in the selection list.
                if (this.selectedFiles.contains(file)) {
                    holder.checkIcon.setImageResource(R.drawable.a29);
                    holder.selectedOverlay.setVisibility(View.VISIBLE);
                } else {
                    holder.checkIcon.setImageResource(R.drawable.a2a);
                    holder.selectedOverlay.setVisibility(View.GONE);
                }
                // A new listener is bound on each bind, capturing this file and holder, so a tap
                // updates only this cell without notifying the adapter.
                holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Already selected: remove it, show the unchecked icon and hide the
                        // overlay, then report the smaller count.
                        if (FileAdapter.this.selectedFiles.contains(file)) {
                            FileAdapter.this.selectedFiles.remove(file);
                            holder.checkIcon.setImageResource(R.drawable.a2a);
                            holder.selectedOverlay.setVisibility(View.GONE);
                            if (FileAdapter.this.selectionListener != null) {
                                FileAdapter.this.selectionListener.onSelectionCountChanged(FileAdapter.this.selectedFiles.size());
                                return;
                            }
                            return;
                        }
                        // Not yet selected: add it at the end of the selection, show the checked
                        // icon and overlay, then report the larger count.
                        FileAdapter.this.selectedFiles.add(file);
                        holder.checkIcon.setImageResource(R.drawable.a29);
                        holder.selectedOverlay.setVisibility(View.VISIBLE);
                        if (FileAdapter.this.selectionListener != null) {
                            FileAdapter.this.selectionListener.onSelectionCountChanged(FileAdapter.this.selectedFiles.size());
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // One cell per file in the folder; selection size does not affect it.
            return this.allFiles.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            AppCompatImageView checkIcon;
            AppCompatImageView durationView;
            View selectedOverlay;
            ImageView thumbnailView;
            View videoBadgeView;

            ItemViewHolder(View itemView) {
                super(itemView);
                // The thumbnail is the tap target for toggling selection.
                this.thumbnailView = (ImageView) itemView.findViewById(R.id.anf);
                this.selectedOverlay = itemView.findViewById(R.id.v_);
                this.checkIcon = (AppCompatImageView) itemView.findViewById(R.id.s7);
                // The video views exist only in video mode
                if (TextUtils.equals(FileSelectActivity.this.fileType, "FILE_TYPE_VIDEO")) {
                    this.videoBadgeView = itemView.findViewById(R.id.b1v);
                    this.durationView = (AppCompatImageView) itemView.findViewById(R.id.amw);
                }
            }
        }
    }
}

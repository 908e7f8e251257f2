package com.selrotor.booster;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bridazo.test.module.safebox.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Picks gallery photos or videos to hide: the gallery's folders are listed, a folder opens the
 * file picker, and the hide button moves every chosen file into the safe box.
 */
public class SafeBoxAddFilesActivity extends SafeBoxLockActivity {

    private static final int REQUEST_SELECT = 1;

    private String fileType;
    private SafeBoxFileAdapter adapter;
    private Button hideButton;
    private View emptyView;
    private final List<FileFolder> folders = new ArrayList<>();
    // The folder open in the file picker, whose selection the picker's result replaces.
    private FileFolder pickingFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fileType = getIntent().getStringExtra("INTENT_EXTRA_KEY_FILE_TYPE");
        if (TextUtils.isEmpty(fileType)) {
            fileType = "FILE_TYPE_PHOTO";
        }
        setContentView(R.layout.safe_box_add_files);
        setSupportActionBar((Toolbar) findViewById(R.id.b_a));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getIntent().getStringExtra("INTENT_EXTRA_KEY_TOOLBAR_TITLE"));
        }
        emptyView = findViewById(R.id.add_files_empty);
        hideButton = (Button) findViewById(R.id.add_files_hide);

        adapter = new SafeBoxFileAdapter(this, fileType, new SafeBoxFileAdapter.AdapterListener() {
            @Override
            public void onFolderClicked(String destinationPath, FileFolder folder, Set<FileInfo> selectedFileList) {
                openPicker(destinationPath, folder, selectedFileList);
            }

            @Override
            public void onFileClicked(FileInfo item) {
                // A thumbnail opens the picker on its folder, like the folder name.
                for (FileFolder folder : folders) {
                    if (folder.files.contains(item)) {
                        openPicker(new File(folder.path).getName(), folder, adapter.getSelectedFiles());
                        return;
                    }
                }
            }

            @Override
            public void onListEmpty() {
            }

            @Override
            public void onEmptyVisibilityChanged(int visibility) {
                emptyView.setVisibility(visibility);
            }
        });
        // Every change of the selection redraws the list, and the button follows it.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateHideButton();
            }
        });
        RecyclerView list = (RecyclerView) findViewById(R.id.add_files_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSelected();
            }
        });
        updateHideButton();
        loadFolders();
    }

    private void loadFolders() {
        new AsyncTask<Void, Void, List<FileFolder>>() {
            @Override
            protected List<FileFolder> doInBackground(Void... voids) {
                return SafeBoxManager.getInstance().getFoldersByType(fileType);
            }

            @Override
            protected void onPostExecute(List<FileFolder> result) {
                if (isFinishing()) {
                    return;
                }
                folders.clear();
                folders.addAll(result);
                adapter.setFolders(result);
                adapter.notifyDataSetChanged();
            }
        }.executeOnExecutor(ThreadPoolManager.getInstance().getExecutor());
    }

    private void openPicker(String folderName, FileFolder folder, Set<FileInfo> selected) {
        pickingFolder = folder;
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_EXTRA_KEY_FOLDER_NAME", folderName);
        bundle.putParcelableArrayList("BUNDLE_EXTRA_KEY_ALL_FILE_INFO_LIST", new ArrayList<>(folder.files));
        ArrayList<FileInfo> selectedInFolder = new ArrayList<>();
        for (FileInfo file : folder.files) {
            if (selected.contains(file)) {
                selectedInFolder.add(file);
            }
        }
        bundle.putParcelableArrayList("BUNDLE_EXTRA_KEY_SELECTED_FILE_INFO_LIST", selectedInFolder);
        startActivityForResult(new Intent(this, FileSelectActivity.class)
                .putExtra("INTENT_EXTRA_KEY_BUNDLE", bundle)
                .putExtra("INTENT_EXTRA_KEY_FILE_TYPE", fileType), REQUEST_SELECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT && resultCode == RESULT_OK && data != null && pickingFolder != null) {
            Bundle bundle = data.getBundleExtra("INTENT_EXTRA_KEY_BUNDLE");
            List<FileInfo> selected = bundle == null ? null : bundle.<FileInfo>getParcelableArrayList("BUNDLE_EXTRA_KEY_SELECTED_FILE_INFO_LIST");
            adapter.setFolderSelection(pickingFolder, selected == null ? new ArrayList<FileInfo>() : selected);
        }
    }

    private void updateHideButton() {
        int count = adapter.getSelectedFiles().size();
        hideButton.setText(getString(R.string.safe_box_hide_count, count));
        hideButton.setEnabled(count > 0);
    }

    /**
     * The files move on a worker thread; the screen closes once they are in the safe box, and the
     * safe box lists them when it shows again.
     */
    private void hideSelected() {
        final List<FileInfo> selected = new ArrayList<>(adapter.getSelectedFiles());
        if (selected.isEmpty()) {
            return;
        }
        hideButton.setEnabled(false);
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                return SafeBoxManager.getInstance().hideFiles(selected);
            }

            @Override
            protected void onPostExecute(Integer hiddenCount) {
                Toast.makeText(AppContext2.getContext(), getString(R.string.safe_box_hidden_count, hiddenCount), Toast.LENGTH_SHORT).show();
                finish();
            }
        }.executeOnExecutor(ThreadPoolManager.getInstance().getExecutor());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

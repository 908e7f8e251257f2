/*
 * Shows the user's hidden photos or videos grouped into folders, picking the kind from the file
 * type argument. On each start a background task loads the folders from SafeBoxManager and passes
 * them both to the adapter and to the groups list. That list is what getHiddenFilePaths reads when
 * the preview and folder screens are opened. The buttons add files, delete the selected files
 * after a confirmation, or unhide them, and then drop them from the adapter. Empty-state changes
 * flow from the adapter callbacks to the view and an optional listener, while the host calls
 * updateEmptyState to switch select mode and the hint and add-button visibility.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridazo.test.module.safebox.FileInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SafeBoxFragment extends Fragment {
    /**
     * Holds the most recently loaded folders and is replaced only in onLoadFinished, so it stays
     * empty before the first load and still holds deleted or unhidden files until the next reload.
     */
    private List<FileFolder> groups = new ArrayList<>();
    /**
     * Set in onAttach and used as the context for the adapter and intents; the delete and unhide
     * buttons cast it to BoosterBaseActivity, so the host must be one.
     */
    private Activity activity;

    private ProgressBar progressBar;
    private View emptyView;

    private SafeBoxFileAdapter adapter;

    private String fileType;
    private View addButton;
    private View emptyHint;


    /**
     * May be null; every call site checks it first.
     */
    private EmptyStateListener listener;

    /**
     * The type is stored under the key that onCreate reads back; any value other than
     * "FILE_TYPE_PHOTO" takes the video branches below.
     */
    static SafeBoxFragment newInstance(String fileType) {
        SafeBoxFragment fragment = new SafeBoxFragment();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_EXTRA_KEY_FILE_TYPE", fileType);
        fragment.setArguments(bundle);
        return fragment;
    }

    interface EmptyStateListener {
        void onEmptyStateChanged(boolean isEmpty);
    }

    public void setOnEmptyStateListener(EmptyStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments fileType stays null and is then treated as video, while a null or
        // empty string inside the arguments defaults to photos.
        if (args != null) {
            fileType = args.getString("BUNDLE_EXTRA_KEY_FILE_TYPE");
            if (TextUtils.isEmpty(fileType)) {
                fileType = "FILE_TYPE_PHOTO";
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.i3, null);

        progressBar = (ProgressBar) rootView.findViewById(R.id.ap6);
        emptyView = rootView.findViewById(R.id.av1);

        AppCompatImageView emptyImage = (AppCompatImageView) rootView.findViewById(R.id.av4);
        TextView emptyText = (TextView) rootView.findViewById(R.id.av5);
        // Picks the empty-state image and text that match the file type.
        if (TextUtils.equals(fileType, "FILE_TYPE_PHOTO")) {
            emptyImage.setImageResource(R.drawable.a28);
            emptyText.setText(R.string.a6q);
        } else {
            emptyImage.setImageResource(R.drawable.a2b);
            emptyText.setText(R.string.a70);
        }

        adapter = new SafeBoxFileAdapter(activity, fileType, new SafeBoxFileAdapter.AdapterListener() {
            @Override
            public void onFolderClicked(String destinationPath, FileFolder folder, Set<FileInfo> selectedFileList) {
                SafeBoxFragment.this.openFolder(destinationPath, folder);
            }

            @Override
            public void onFileClicked(FileInfo item) {
                if (item != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("BUNDLE_EXTRA_KEY_A_FILE_INFO", item);
                    // The preview gets the tapped file in a nested bundle plus every hidden path
                    // currently in groups.
                    startActivity(new Intent(activity, SafeBoxFilePreviewActivity.class).putExtra("INTENT_EXTRA_KEY_BUNDLE", bundle).putExtra("INTENT_EXTRA_KEY_FILE_TYPE", fileType).putStringArrayListExtra("INTENT_EXTRA_KEY_HIDDEN_FILE_PATHS_LIST", getHiddenFilePaths()));
                }
            }

            @Override
            public void onListEmpty() {
                if (listener != null) {
                    listener.onEmptyStateChanged(true);
                }
            }

            @Override
            public void onEmptyVisibilityChanged(int visibility) {
                // Any visibility other than VISIBLE becomes GONE, so INVISIBLE also collapses the
                // empty view.
                emptyView.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
                if (visibility == View.VISIBLE && listener != null) {
                    listener.onEmptyStateChanged(false);
                }
            }
        });

        // The list starts outside select mode; updateEmptyState switches it later.
        adapter.setSelectMode(false);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.avd);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        addButton = rootView.findViewById(R.id.av2);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add screen's toolbar title is chosen by the same photo-or-video test as the
                // rest of the fragment.
                startActivity(new Intent(activity, SafeBoxAddFilesActivity.class).putExtra("INTENT_EXTRA_KEY_FILE_TYPE", fileType).putExtra("INTENT_EXTRA_KEY_TOOLBAR_TITLE", activity.getString(TextUtils.equals(fileType, "FILE_TYPE_PHOTO") ? R.string.a6r : R.string.a71)));
                EventTracker.logEvent("SafeBox_Page_AddButton_Clicked", "Type", TextUtils.equals(fileType, "FILE_TYPE_PHOTO") ? "Photo" : "Video");
            }
        });

        emptyHint = rootView.findViewById(R.id.av3);

        View moveOut = rootView.findViewById(R.id.mb);
        moveOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same set is captured for the confirm callback, which runs only after the
                // user answers, so its size is checked again there.
                final Set<FileInfo> selected = adapter.getSelectedFiles();
                if (selected.size() > 0) {
                    EventTracker.logEvent("SafeBox_Button_Clicked",
                            "Action", "Delete",
                            "Type", TextUtils.equals(fileType, "FILE_TYPE_PHOTO") ? "Photo" : "Video");
                    FeatureSupport.showConfirmDialog((BoosterBaseActivity) activity, "USER_DELETE", new Runnable() {
                        @Override
                        public void run() {
                            if (selected.size() > 0) {
                                // The manager receives a copy of the selection, and the adapter is
                                // updated only after the delete call has been made.
                                SafeBoxManager.getInstance().deleteFiles(new ArrayList<FileInfo>(selected));
                                Toast.makeText(AppContext2.getContext(),
                                        R.string.a65,
                                        Toast.LENGTH_SHORT).show();
                                adapter.removeFiles(selected);
                            }
                        }
                    });
                }
            }
        });
        View unhide = rootView.findViewById(R.id.me);
        unhide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Set<FileInfo> selected = adapter.getSelectedFiles();
                if (selected.size() > 0) {

                    EventTracker.logEvent("SafeBox_Button_Clicked", "Action", "UnHide", "Type", TextUtils.equals(fileType, "FILE_TYPE_PHOTO") ? "Photo" : "Video");
                    // Confirmation is only asked the first time files are unhidden.
                    if (!FeatureSupport.hasShownUnhideDialog()) {
                        FeatureSupport.showConfirmDialog((BoosterBaseActivity) activity, "USER_UNHIDE", new Runnable() {
                            @Override
                            public void run() {
                                SafeBoxManager.getInstance().unhideFiles(new ArrayList<FileInfo>(selected));
                                Toast.makeText(AppContext2.getContext(),
                                        R.string.a6v,
                                        Toast.LENGTH_SHORT).show();
                                adapter.removeFiles(selected);
                            }
                        });
                        // The flag is set whether or not the user confirms, because it sits
                        // outside the callback, so a later unhide skips the dialog even if this
                        // one was dismissed.
                        FeatureSupport.setShownUnhideDialog(true);
                    } else {
                        // Takes the same steps as the confirmed path, but immediately.
                        SafeBoxManager.getInstance().unhideFiles(new ArrayList<FileInfo>(selected));
                        Toast.makeText(AppContext2.getContext(),
                                R.string.a6v,
                                Toast.LENGTH_SHORT).show();
                        adapter.removeFiles(selected);
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start refreshes the list after returning from the add, preview or
        // folder screens; the task runs on the shared pool executor.
        new LoadFilesTask(activity, fileType, new LoadFilesTask.LoadListener() {
            @Override
            public void onLoadStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadFinished(List<FileFolder> groups) {
                progressBar.setVisibility(View.GONE);

                // The adapter gets the new list, and groups is refilled with its contents rather
                // than pointing to the same list.
                adapter.setFolders(groups);
                adapter.notifyDataSetChanged();

                SafeBoxFragment.this.groups.clear();
                SafeBoxFragment.this.groups.addAll(groups);
            }
        }).executeOnExecutor(ThreadPoolManager.getInstance().getExecutor());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view event is logged only while the fragment is marked visible, with "Empty" or
        // "Used" taken from isEmpty.
        if (getUserVisibleHint()) {
            EventTracker.logEvent("SafeBox_Page_Viewed", "Type",
                    TextUtils.equals(fileType, "FILE_TYPE_PHOTO") ? "Photo" : "Video", "Content", isEmpty() ? "Empty" : "Used");
        }
    }

    /**
     * The null checks let the host call this before onCreateView has created the adapter and
     * views; passing true turns select mode on and swaps the add button for the hint.
     */
    void updateEmptyState(boolean isEmpty) {
        if (adapter != null) {
            adapter.setSelectMode(isEmpty);
        }

        if (addButton != null && emptyHint != null) {
            if (isEmpty) {
                emptyHint.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
            } else {
                emptyHint.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
            }
        }

    }

    void openFolder(String destinationPath, FileFolder folder) {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_EXTRA_KEY_FOLDER_NAME", destinationPath);
        // Copies the folder's files into an ArrayList so they can be put into the bundle as
        // parcelables.
        ArrayList<FileInfo> fileInfo = new ArrayList<>(folder.files);
        bundle.putParcelableArrayList("BUNDLE_EXTRA_KEY_ALL_FILE_INFO_LIST", fileInfo);
        startActivity(new Intent(activity, SafeBoxFolderActivity.class).putExtra("INTENT_EXTRA_KEY_BUNDLE", bundle).putExtra("INTENT_EXTRA_KEY_FILE_TYPE", fileType).putStringArrayListExtra("INTENT_EXTRA_KEY_HIDDEN_FILE_PATHS_LIST", getHiddenFilePaths()));
    }

    boolean isEmpty() {
        // Reports empty while no adapter exists, that is, before the view is created.
        return adapter == null || adapter.isEmpty();
    }

    /**
     * Flattens the paths in folder order and keeps duplicates; for example, folders with 2 and 3
     * files give 5 paths.
     */
    public ArrayList<String> getHiddenFilePaths() {
        ArrayList<String> hiddenFilePaths = new ArrayList<>();
        for (FileFolder fileFolder : groups) {
            for (FileInfo folderEntity : fileFolder.files) {
                hiddenFilePaths.add(folderEntity.path);
            }
        }
        return hiddenFilePaths;
    }

    /**
     * Holds the activity only through a weak reference so that a pending load does not keep it
     * from being collected.
     */
    static class LoadFilesTask extends AsyncTask<Void, Void, List<FileFolder>> {
        private LoadListener listener;
        private String fileType;
        private final WeakReference<Activity> activityRef;

        LoadFilesTask(Activity activity, String fileType, LoadListener listener) {
            activityRef = new WeakReference<>(activity);
            this.fileType = fileType;
            this.listener = listener;
        }


        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, which lets the listener show the
            // progress bar.
            if (listener != null) {
                listener.onLoadStart();
            }
        }


        @Override
        protected List<FileFolder> doInBackground(Void... voids) {
            // Runs on the executor thread, so loadFiles must not touch views.
            return loadFiles(voids);
        }

        @Override
        protected void onPostExecute(List<FileFolder> folderEntities) {
            notifyLoaded(folderEntities);
        }

        @SuppressWarnings("SameParameterValue")
        protected List<FileFolder> loadFiles(Void... voids) {
            // Any type other than photo loads the video folders.
            return TextUtils.equals(fileType, "FILE_TYPE_PHOTO") ? SafeBoxManager.getInstance().getHiddenPhotoFolders() : SafeBoxManager.getInstance().getHiddenVideoFolders();
        }

        @SuppressWarnings("WeakerAccess")
        protected void notifyLoaded(List<FileFolder> folderEntities) {
            Activity activity = activityRef.get();
            // The result is dropped if the activity has been collected or is finishing, so the
            // listener never updates views that are being torn down.
            if (activity != null && !activity.isFinishing()) {
                if (listener != null) {
                    listener.onLoadFinished(folderEntities);
                }
            }
        }

        /**
         * onLoadStart is called before loading begins, and onLoadFinished is called on the main
         * thread with the loaded folders.
         */
        interface LoadListener {
            void onLoadStart();

            void onLoadFinished(List<FileFolder> folderEntities);
        }
    }
}

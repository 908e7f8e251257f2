package com.selrotor.booster;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The app manager's "APK files" tab: the APK files on the shared storage, found through the media
 * store, with their app name, version, size and whether that app is installed. Selected files can
 * be deleted; SettingsActivity then searches both tabs again.
 */
public class ApkFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ApkFile> apkFiles = new ArrayList<>();
    private final ApkAdapter adapter = new ApkAdapter();

    private TextView summaryText;
    private TextView emptyText;
    private Button deleteButton;
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int padding = dp(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        summaryText = new TextView(context);
        summaryText.setPadding(padding, padding / 2, padding, padding / 2);
        root.addView(summaryText);

        FrameLayout listFrame = new FrameLayout(context);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listFrame.addView(listView);
        emptyText = new TextView(context);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setText(R.string.apk_files_empty);
        listFrame.addView(emptyText, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(emptyText);
        root.addView(listFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        deleteButton = new Button(context);
        deleteButton.setText(R.string.apk_files_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
        root.addView(deleteButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        updateViews();
        reload();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        summaryText = null;
        emptyText = null;
        deleteButton = null;
    }

    /**
     * Looks up again whether each listed file's app is installed, for after apps were installed
     * or removed.
     */
    public void refresh() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        PackageManager packageManager = context.getPackageManager();
        for (ApkFile apk : apkFiles) {
            apk.installed = isInstalled(packageManager, apk.packageName);
        }
        updateViews();
    }

    /**
     * Searches the storage for APK files again. Before the tab is first shown there is nothing to
     * do: showing it loads the list.
     */
    public void reload() {
        final Context context = getContext();
        if (context == null || loading) {
            return;
        }
        loading = true;
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ApkFile> found = findApkFiles(appContext);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        apkFiles.clear();
                        apkFiles.addAll(found);
                        updateViews();
                    }
                });
            }
        }, "ApkFragment").start();
    }

    private void deleteSelected() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Uri filesUri = MediaStore.Files.getContentUri("external");
        List<ApkFile> deleted = new ArrayList<>();
        for (ApkFile apk : apkFiles) {
            if (apk.selected && new File(apk.path).delete()) {
                deleted.add(apk);
                // The media store row goes with the file, so the next search does not list it.
                try {
                    context.getContentResolver().delete(filesUri, MediaStore.MediaColumns.DATA + "=?",
                            new String[]{apk.path});
                } catch (RuntimeException e) {
                    // The store corrects itself on its next scan.
                }
            }
        }
        if (deleted.isEmpty()) {
            return;
        }
        apkFiles.removeAll(deleted);
        updateViews();
        if (getActivity() instanceof SettingsActivity) {
            ((SettingsActivity) getActivity()).release();
        }
    }

    private void updateViews() {
        adapter.notifyDataSetChanged();
        if (summaryText == null) {
            return;
        }
        long totalSize = 0;
        boolean anySelected = false;
        for (ApkFile apk : apkFiles) {
            totalSize += apk.size;
            anySelected |= apk.selected;
        }
        FileSizeFormatter size = new FileSizeFormatter(totalSize);
        summaryText.setText(getString(R.string.apk_files_summary, apkFiles.size(), size.number + size.unit));
        deleteButton.setEnabled(anySelected);
    }

    private static List<ApkFile> findApkFiles(Context context) {
        List<ApkFile> result = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[]{MediaStore.MediaColumns.DATA},
                    MediaStore.MediaColumns.DATA + " LIKE ?", new String[]{"%.apk"}, null);
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                File file = path == null ? null : new File(path);
                if (file == null || !file.isFile()) {
                    continue;
                }
                ApkFile apk = new ApkFile();
                apk.path = path;
                apk.size = file.length();
                apk.label = file.getName();
                PackageInfo info = packageManager.getPackageArchiveInfo(path, 0);
                if (info != null && info.applicationInfo != null) {
                    // The archive's resources are found only through these two paths.
                    info.applicationInfo.sourceDir = path;
                    info.applicationInfo.publicSourceDir = path;
                    apk.packageName = info.packageName;
                    apk.versionName = info.versionName;
                    apk.label = String.valueOf(info.applicationInfo.loadLabel(packageManager));
                    apk.icon = info.applicationInfo.loadIcon(packageManager);
                    apk.installed = isInstalled(packageManager, info.packageName);
                }
                result.add(apk);
            }
        } catch (RuntimeException e) {
            // Without storage permission the store refuses the query: no files are listed.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Collections.sort(result, new Comparator<ApkFile>() {
            @Override
            public int compare(ApkFile a, ApkFile b) {
                return Long.compare(b.size, a.size);
            }
        });
        return result;
    }

    private static boolean isInstalled(PackageManager packageManager, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static int dp(Context context, int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }

    private static class ApkFile {
        String path;
        long size;
        String label;
        String packageName;
        String versionName;
        Drawable icon;
        boolean installed;
        boolean selected;
    }

    private class ApkAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return apkFiles.size();
        }

        @Override
        public ApkFile getItem(int position) {
            return apkFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            RowViews row;
            if (convertView == null) {
                row = new RowViews(context);
                convertView = row.root;
                convertView.setTag(row);
            } else {
                row = (RowViews) convertView.getTag();
            }
            final ApkFile apk = apkFiles.get(position);
            row.iconView.setImageDrawable(apk.icon);
            row.nameView.setText(apk.label);
            FileSizeFormatter size = new FileSizeFormatter(apk.size);
            String state = context.getString(apk.installed ? R.string.apk_file_installed : R.string.apk_file_not_installed);
            row.detailView.setText(apk.versionName == null
                    ? size.number + size.unit
                    : apk.versionName + "  " + size.number + size.unit + "  " + state);
            row.checkBox.setChecked(apk.selected);
            // The whole row toggles the file's selection; the box only shows it.
            row.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    apk.selected = !apk.selected;
                    updateViews();
                }
            });
            return convertView;
        }
    }

    private static class RowViews {
        final LinearLayout root;
        final ImageView iconView;
        final TextView nameView;
        final TextView detailView;
        final CheckBox checkBox;

        RowViews(Context context) {
            int padding = dp(context, 16);
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setGravity(Gravity.CENTER_VERTICAL);
            root.setPadding(padding, padding / 2, padding / 2, padding / 2);
            iconView = new ImageView(context);
            root.addView(iconView, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            textParams.leftMargin = padding;
            nameView = new TextView(context);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            nameView.setSingleLine(true);
            detailView = new TextView(context);
            detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            texts.addView(nameView);
            texts.addView(detailView);
            root.addView(texts, textParams);
            checkBox = new CheckBox(context);
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
            root.addView(checkBox);
        }
    }
}

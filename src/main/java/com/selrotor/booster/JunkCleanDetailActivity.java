package com.selrotor.booster;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridazo.test.module.junkclean.view.FileDeletingIconView;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;
import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists what the last junk scan found, by category, all checked; the user unchecks what to keep or
 * ignores single apps and folders for good. Clean deletes what is still checked (the junk files
 * through CacheDeleteTask, the folders here, the apps' internal caches through ClearCacheController
 * when the accessibility service runs), then returns to the home screen, which opens the
 * "JunkClean" done page with the size freed.
 */
public class JunkCleanDetailActivity extends BoosterBaseActivity
        implements JunkCategory.SelectionListener, ItemAdapter2.ItemClickListener {

    /** Seconds each app's Settings page may take while its cache is cleared. */
    private static final int CLEAR_CACHE_TIMEOUT_SECONDS = 10;

    private final Handler handler = new Handler();
    private final List<JunkCategory> categories = new ArrayList<>();
    /** The junk file sections, with the files a clean of each deletes. */
    private final Map<JunkSection, List<HSCommonFileCache>> fileSections = new HashMap<>();
    private JunkSection appCacheSection;

    private ItemAdapter2 adapter;
    private TextView totalView;
    private Button cleanButton;
    private View overlay;
    private FileDeletingIconView deletingView;
    private TextView statusView;

    private boolean cleaning;
    private boolean deleted;
    private boolean deleteAnimationShown;
    private long freedSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.junk_clean_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        toolbar.setTitle(getString(R.string.i_));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.qm));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        totalView = (TextView) findViewById(R.id.junk_detail_total);
        cleanButton = (Button) findViewById(R.id.junk_detail_clean);
        overlay = findViewById(R.id.junk_detail_overlay);
        deletingView = (FileDeletingIconView) findViewById(R.id.junk_detail_deleting);
        statusView = (TextView) findViewById(R.id.junk_detail_status);

        buildCategories(JunkCleanManager.getInstance().getLatestItem());
        List<FlexItem> rows = new ArrayList<FlexItem>(categories);
        adapter = new ItemAdapter2(rows, this);
        RecyclerView list = (RecyclerView) findViewById(R.id.junk_detail_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // Puts the sections of the expanded categories under them.
        adapter.updateDataSet(rows);

        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startClean();
            }
        });
        onSelectionChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void buildCategories(JunkCleanItem item) {
        JunkCategory system = new JunkCategory(getString(R.string.junk_category_system), this);
        if (!item.getAppCaches().isEmpty()) {
            appCacheSection = new JunkSection(system, getString(R.string.junk_section_app_cache), null);
            for (HSAppSysCache cache : item.getAppCaches()) {
                appCacheSection.addRecord(record(cache.getPackageName(), cache.getAppName(),
                        cache.getCachePath(), cache.getSize()));
                JunkGroupItem row = new JunkGroupItem("SYSTEM_JUNK");
                row.setLabel(cache.getPackageName());
                appCacheSection.addItem(row);
            }
            system.addSection(appCacheSection);
        }
        // An uninstalled app may have left folders under both Android/data and Android/obb.
        Map<String, JunkSection> residualSections = new LinkedHashMap<>();
        for (HSAppJunkCache junk : item.getResidualJunk()) {
            JunkSection section = residualSections.get(junk.getPackageName());
            if (section == null) {
                section = new JunkSection(system, getString(R.string.junk_section_residual, junk.getPackageName()), null);
                residualSections.put(junk.getPackageName(), section);
                system.addSection(section);
            }
            section.addRecord(record(junk.getPackageName(), null, junk.getCachePath(), junk.getSize()));
        }

        JunkCategory app = new JunkCategory(getString(R.string.junk_category_app), this);
        Map<String, JunkSection> appSections = new LinkedHashMap<>();
        for (HSAppJunkCache junk : item.getAppJunk()) {
            JunkSection section = appSections.get(junk.getPackageName());
            if (section == null) {
                section = new JunkSection(app, junk.getAppName(), junk.getPackageName());
                appSections.put(junk.getPackageName(), section);
                app.addSection(section);
            }
            section.addRecord(record(junk.getPackageName(), junk.getAppName(), junk.getCachePath(), junk.getSize()));
            JunkGroupItem row = new JunkGroupItem("APP_JUNK");
            row.setLabel(junk.getPackageName());
            row.setPath(junk.getCachePath());
            section.addItem(row);
        }

        JunkCategory files = new JunkCategory(getString(R.string.junk_category_files), this);
        for (Map.Entry<String, List<HSCommonFileCache>> entry : item.getJunkFiles().entrySet()) {
            if ("apk".equals(entry.getKey())) {
                // Each APK file on its own, so the user can keep the ones still wanted.
                for (HSCommonFileCache apk : entry.getValue()) {
                    addFileSection(files, apk.getFileName(), Collections.singletonList(apk));
                }
            } else {
                addFileSection(files, getString(R.string.junk_section_files, entry.getKey()), entry.getValue());
            }
        }
        for (HSPathFileCache folder : item.getPathJunk()) {
            JunkSection section = new JunkSection(files, folder.getFileName(), null);
            section.addRecord(record(null, null, folder.getPath(), folder.getSize()));
            files.addSection(section);
        }

        for (JunkCategory category : new JunkCategory[]{system, app, files}) {
            if (!category.getItems().isEmpty()) {
                categories.add(category);
            }
        }
    }

    private void addFileSection(JunkCategory files, String title, List<HSCommonFileCache> caches) {
        JunkSection section = new JunkSection(files, title, null);
        for (HSCommonFileCache cache : caches) {
            section.addRecord(record(null, null, cache.getFilePath(), cache.getFileSize()));
        }
        fileSections.put(section, caches);
        files.addSection(section);
    }

    private static JunkRecord record(String packageName, String appName, String path, long size) {
        JunkRecord record = new JunkRecord(packageName, appName);
        record.setPath(path);
        record.setSize(size);
        return record;
    }

    @Override
    public void onSelectionChanged() {
        long total = 0;
        long selected = 0;
        for (JunkCategory category : categories) {
            total += category.getSize();
            selected += category.getSelectedSize();
        }
        totalView.setText(getString(R.string.v9, new FileSizeFormatter(total).text));
        cleanButton.setText(getString(R.string.junk_detail_clean, new FileSizeFormatter(selected).text));
        cleanButton.setEnabled(selected > 0);
    }

    @Override
    public boolean onItemClick(int position) {
        Object item = adapter.getItem(position);
        if (item instanceof GroupItem) {
            if (adapter.isExpanded(position)) {
                adapter.collapse(position);
            } else {
                adapter.expand(position);
            }
        }
        return true;
    }

    private void startClean() {
        if (cleaning) {
            return;
        }
        cleaning = true;
        final List<HSCommonFileCache> files = new ArrayList<>();
        final List<String> folders = new ArrayList<>();
        final List<String> cachePackages = new ArrayList<>();
        for (JunkCategory category : categories) {
            for (JunkSection section : category.getItems()) {
                if (!section.isChecked()) {
                    continue;
                }
                List<HSCommonFileCache> sectionFiles = fileSections.get(section);
                if (sectionFiles != null) {
                    files.addAll(sectionFiles);
                    continue;
                }
                for (JunkRecord record : section.getRecords()) {
                    folders.add(record.getPath());
                    if (section == appCacheSection) {
                        cachePackages.add(record.getPackageName());
                    }
                }
            }
        }

        overlay.setVisibility(View.VISIBLE);
        statusView.setText(R.string.junk_detail_cleaning);
        deletingView.setListener(new FileDeletingIconView.OnDeleteStartListener() {
            @Override
            public void onDeleteStarted() {
                deleteAnimationShown = true;
                showDonePageIfReady();
            }
        });
        deletingView.startArcAnimation();

        CacheDeleteTask task = new CacheDeleteTask(new BackgroundTask.TaskListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onProgressUpdated(Object progress) {
                statusView.setText(((DeleteProgress) progress).cache.getFilePath());
            }

            @Override
            public void onSucceeded(Object result) {
                countDeletedFiles(files);
                deleteFolders(folders, cachePackages);
            }

            @Override
            public void onFailed(int failCode, Exception exception) {
                countDeletedFiles(files);
                deleteFolders(folders, cachePackages);
            }
        });
        // The task's parameters are lists; passing the array itself keeps its List[] type, which
        // the task casts its parameters to.
        task.execute((Object[]) new List[]{files});
    }

    /**
     * A file counts as freed only when it is really gone.
     */
    private void countDeletedFiles(List<HSCommonFileCache> files) {
        for (HSCommonFileCache file : files) {
            if (!new File(file.getFilePath()).exists()) {
                freedSize += file.getFileSize();
            }
        }
    }

    private void deleteFolders(final List<String> folders, final List<String> cachePackages) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long freed = 0;
                for (String folder : folders) {
                    freed += JunkCleanUtils.delete(new File(folder));
                }
                final long folderBytes = freed;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        freedSize += folderBytes;
                        clearInternalCaches(cachePackages);
                    }
                });
            }
        }, "JunkDelete").start();
    }

    /**
     * The apps' caches in their private storage can only be cleared by Settings, which the
     * accessibility service drives; without it the clean ends with the folders.
     */
    private void clearInternalCaches(List<String> cachePackages) {
        if (cachePackages.isEmpty() || !AccessibilityServiceClient.getInstance().isAccessibilityAvailable()) {
            onDeleted();
            return;
        }
        ClearCacheController.getInstance().start(2, cachePackages, CLEAR_CACHE_TIMEOUT_SECONDS,
                new IAccessibilityProcessListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int processed, int total, String packageName) {
                        statusView.setText(packageName);
                    }

                    @Override
                    public void onComplete() {
                        onDeleted();
                    }

                    @Override
                    public void onError(int code, String message) {
                        onDeleted();
                    }
                }, handler);
    }

    private void onDeleted() {
        deleted = true;
        CleanPrefs.setLastJunkSize(freedSize);
        CleanPrefs.setCleaned(true);
        CleanPrefs.setScanned(true);
        CleanPrefs.updateLastCleanTime();
        showDonePageIfReady();
    }

    private void showDonePageIfReady() {
        if (!deleted || !deleteAnimationShown || isFinishing()) {
            return;
        }
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_JUMP_TO_CLEAN_DONE_PAGE", getString(R.string.junk_detail_freed, new FileSizeFormatter(freedSize).text));
        startActivity(intent);
        finish();
    }
}

package com.selrotor.booster;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormerio.device.clean.security.HSSecurityInfo;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The file scan ("Scan Files"): goes through the files on the device storage with the security
 * engine, as the security scan does for the installed apps, lists the files it flags with a
 * button that deletes them, then opens the "ScanFile" done page. With nothing flagged the done
 * page opens at once.
 */
public class FileScanActivity extends BoosterBaseActivity {

    private final List<HSSecurityInfo> threats = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView statusText;
    private ProgressBar progressBar;
    private Button deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_scan);
        Toolbar toolbar = (Toolbar) findViewById(R.id.file_scan_toolbar);
        toolbar.setTitle(getString(R.string.xs));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        statusText = (TextView) findViewById(R.id.file_scan_status);
        progressBar = (ProgressBar) findViewById(R.id.file_scan_progress);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.file_scan_list)).setAdapter(adapter);
        deleteButton = (Button) findViewById(R.id.file_scan_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (HSSecurityInfo info : threats) {
                    new File(info.getPath()).delete();
                }
                showDonePage();
            }
        });

        statusText.setText(R.string.file_scan_scanning);
        PromoteUtil.preLoadAd("ScanFile");
        // Listing a whole storage can take a while, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<HSSecurityInfo> files = listFiles(Environment.getExternalStorageDirectory());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EngineManager.getInstance().scan(files, scanCallback);
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private final EngineManager.ScanCallback scanCallback = new EngineManager.ScanCallback() {
        @Override
        public void onProgress(int total) {
            progressBar.setMax(total);
        }

        @Override
        public void onResult(int count, HSSecurityInfo info) {
            progressBar.setProgress(count);
            statusText.setText(info.getPath());
        }

        @Override
        public void onError(int code, String message) {
            statusText.setText(R.string.file_scan_failed);
        }

        @Override
        public void onFinished(List<HSSecurityInfo> results) {
            if (isFinishing()) {
                return;
            }
            for (HSSecurityInfo info : results) {
                // The same verdict rule as the security scan's.
                if (SecurityInfoFilter.isThreat(info)) {
                    threats.add(info);
                    adapter.add(new File(info.getPath()).getName() + "\n" + info.getVirusName());
                }
            }
            if (threats.isEmpty()) {
                showDonePage();
                return;
            }
            progressBar.setProgress(progressBar.getMax());
            statusText.setText(getString(R.string.file_scan_found, threats.size(), progressBar.getMax()));
            deleteButton.setVisibility(View.VISIBLE);
        }
    };

    private void showDonePage() {
        // Virus type 1 is the file scan's: the done page opens with host "ScanFile".
        AdConfigFactory.showDonePromote(1, this);
        finish();
    }

    /** Every file under the folder, as file items for the engine. */
    private static List<HSSecurityInfo> listFiles(File root) {
        List<HSSecurityInfo> files = new ArrayList<>();
        Deque<File> folders = new ArrayDeque<>();
        folders.push(root);
        while (!folders.isEmpty()) {
            File[] children = folders.pop().listFiles();
            if (children == null) {
                continue;
            }
            for (File child : children) {
                if (child.isDirectory()) {
                    folders.push(child);
                } else {
                    files.add(new HSSecurityInfo().setPath(child.getPath()));
                }
            }
        }
        return files;
    }
}

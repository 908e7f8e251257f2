package com.selrotor.booster;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows one stored clipboard entry and lets the user delete it. The entry comes from intent
 * extras, or from the saved-state bundle after the activity is recreated.
 */
public class ClipboardContentActivity extends BoosterBaseActivity {

    private TextView contentView;
    private TextView timeView;

    private long clipId = 0;
    private int clipIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.b8);
        Toolbar toolbar = findViewById(R.id.b_a);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.qm));
        toolbar.setTitle(getString(R.string.io));

        Drawable upArrow = VectorDrawableCompat.create(getResources(), R.drawable.ir, null);
        // SRC_ATOP keeps the arrow's shape and recolors it to the same color as the title text.
        upArrow.setColorFilter(ContextCompat.getColor(ClipboardContentActivity.this, R.color.qm), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(upArrow);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadContent(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        loadContent(null);
    }

    /**
     * A non-null bundle wins over the intent, so a recreated activity shows what
     * onSaveInstanceState stored. If a key is missing, the index falls back to -1. The id falls
     * back to -1 from the intent but to 0 from the bundle. Both values disable delete.
     */
    private void loadContent(Bundle savedInstanceState) {
        String content = savedInstanceState == null ? getIntent().getStringExtra("EXTRA_CLIPBOARD_MANAGER_CONTENT_TEXT") : savedInstanceState.getString("EXTRA_CLIPBOARD_MANAGER_CONTENT_TEXT");
        String time = savedInstanceState == null ? getIntent().getStringExtra("EXTRA_CLIPBOARD_MANAGER_CONTENT_TIME") : savedInstanceState.getString("EXTRA_CLIPBOARD_MANAGER_CONTENT_TIME");
        clipIndex = savedInstanceState == null ? getIntent().getIntExtra("EXTRA_CLIPBOARD_MANAGER_CONTENT_INDEX", -1) : savedInstanceState.getInt("EXTRA_CLIPBOARD_MANAGER_CONTENT_INDEX", -1);
        clipId = savedInstanceState == null ? getIntent().getLongExtra("EXTRA_CLIPBOARD_MANAGER_CONTENT_ID", -1) : savedInstanceState.getLong("EXTRA_CLIPBOARD_MANAGER_CONTENT_ID");

        contentView = findViewById(R.id.sy);
        contentView.setText(content);
        timeView = findViewById(R.id.sz);
        timeView.setText(time);

        findViewById(R.id.sx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row ids start at 1 because the table uses AUTOINCREMENT. So 0 or -1 means there
                // is no stored row, and the click does nothing.
                if (clipId > 0) {
                    ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            ClipboardProvider.deleteByIds(new ArrayList<>(Arrays.asList(clipId)));
                            // updateLatest is called only when the deleted entry was at index 0.
                            if (clipIndex == 0) {
                                ClipboardHelper.updateLatest();
                            }

                            // This runs on a pool thread, not the main thread.
                            PromoteUtil.startPromoteActivity(ClipboardContentActivity.this, "ClipboardManager", getString(R.string.ade), getString(R.string.na), "");
                            finish();
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean activate = false;
        if (item.getItemId() == android.R.id.home) {
            //点击返回箭头事件
            finish();
            activate = true;
        } else if (item.getItemId() == R.id.t_) {
            startActivity(new Intent(this, ClipboardSettingsActivity.class));
            finish();
            activate = true;
        }
        // Items not handled here fall through to the base class.
        return activate || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.d, menu);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If the views were never looked up, nothing is stored. A restore would then show empty
        // text with id 0, which cannot be deleted.
        if (timeView != null && timeView.getText() != null && contentView != null && contentView.getText() != null) {
            outState.putString("EXTRA_CLIPBOARD_MANAGER_CONTENT_TEXT", contentView.getText().toString());
            outState.putString("EXTRA_CLIPBOARD_MANAGER_CONTENT_TIME", timeView.getText().toString());
            outState.putLong("EXTRA_CLIPBOARD_MANAGER_CONTENT_ID", clipId);
            outState.putInt("EXTRA_CLIPBOARD_MANAGER_CONTENT_INDEX", clipIndex);
        }
    }
}

/*
 * Shows the user's trusted apps in a list, or an empty-state layout when there are none, and logs
 * that the page was viewed. The list is backed by TrustedAppAdapter. When the adapter reports a
 * removal, onDeleted refreshes the list and again chooses between the list and the empty view.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class TrustedAppDetailActivity extends BoosterBaseActivity {
    private ListView listView;
    private TrustedAppAdapter adapter;
    private RelativeLayout emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e0);
        // No window background is drawn, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(null);
        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        toolbar.setTitle(R.string.aia);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.listView = (ListView) findViewById(R.id.bai);
        this.emptyView = (RelativeLayout) findViewById(R.id.bah);
        // The store's list is read once here; after that the adapter reloads it from the store on
        // each removal.
        this.adapter = new TrustedAppAdapter(this, TrustedAppStore.getTrustedApps(), new TrustedAppAdapter.OnItemRemovedListener() {
            @Override
            public void onItemRemoved() {
                TrustedAppDetailActivity.this.onDeleted();
            }
        });
        this.listView.setAdapter(this.adapter);
        if (this.adapter.isEmpty()) {
            // 8 is View.GONE and 0 is View.VISIBLE, so exactly one of the list and the empty view
            // is visible.
            this.listView.setVisibility(8);
            this.emptyView.setVisibility(0);
        } else {
            this.listView.setVisibility(0);
            this.emptyView.setVisibility(8);
        }
        EventLogger.logEvent("DataThieves_TrustedApp_DetailPage_Viewed");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case 16908332:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void onDeleted() {
        // Runs after the adapter has replaced its items, since replaceItems does not notify the
        // list view itself.
        this.adapter.notifyDataSetChanged();
        if (this.adapter.isEmpty()) {
            this.listView.setVisibility(8);
            this.emptyView.setVisibility(0);
            return;
        }
        this.listView.setVisibility(0);
        this.emptyView.setVisibility(8);
    }

    @Override
    protected int getThemeRes() {
        return R.style.fa;
    }

    @Override
    protected void applyToolbarColor() {
        // From API 19 the status bar is made translucent, so the header is padded down by the
        // status bar height to keep it below the bar.
        if (Build.VERSION.SDK_INT >= 19) {
            StatusBarUtils.setTranslucentStatusBar(this);
            StatusBarUtils.setStatusBarAlpha(this, 44);
            findViewById(R.id.bak).setPadding(0, StatusBarUtils.getStatusBarHeight((Context) this), 0, 0);
        }
    }
}

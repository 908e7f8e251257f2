/*
 * Shows the list read from the intent's EXTRA_DETAIL_DATA in a WhoStealDataDetailView. A tap in
 * that view passes its count to StealDataNotifier.showResult. The menu opens a tip dialog or the
 * trusted apps page. When a trust change is pending, onStart shows the tip in its safe form once
 * and clears the flag, and onDestroy releases the detail view.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.bridazo.test.module.whostealdata.WhoStealDataDetailView;

import java.util.ArrayList;

public class WhoStealDataDetailActivity extends BoosterBaseActivity {
    private WhoStealDataDetailView detailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e5);
        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        toolbar.setTitle(R.string.aij);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.detailView = (WhoStealDataDetailView) findViewById(R.id.bdw);
        // Stays null if the extra is missing or cannot be read. The exception is only printed, so
        // the view is handed null in that case.
        ArrayList detailList = null;
        try {
            detailList = getIntent().getParcelableArrayListExtra("EXTRA_DETAIL_DATA");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        this.detailView.setData(detailList, new WhoStealDataDetailView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The view reports how many apps the user stopped; a count of 0 shows nothing.
                StealDataNotifier.showResult(WhoStealDataDetailActivity.this, position);
            }
        });
    }

    @Override
    protected int getThemeRes() {
        return R.style.fa;
    }

    @Override
    protected void applyToolbarColor() {
        if (Build.VERSION.SDK_INT >= 19) {
            // Same translucent status bar handling as the trusted apps page, padding the header by
            // the status bar height.
            StatusBarUtils.setTranslucentStatusBar(this);
            StatusBarUtils.setStatusBarAlpha(this, 44);
            findViewById(R.id.bdu).setPadding(0, StatusBarUtils.getStatusBarHeight((Context) this), 0, 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Logger3.log("WhoStealDataActivity", "onCreateOptionsMenu");
        // Returning true makes the inflated menu show.
        getMenuInflater().inflate(R.menu.w, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // This tip dialog is built with false, so it shows the other message from the one
            // onStart shows.
            case R.id.a9y:
                showDialogSafely(new StealDataTipDialog(this, false));
                break;
            case R.id.baj:
                startActivity(new Intent(this, TrustedAppDetailActivity.class));
                break;
            // This item is consumed without any action.
            case R.id.ban:
                break;
            case 16908332:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared right after showing, so the tip appears once rather than on every
        // return to the page.
        if (TrustedAppStore.hasPendingDetail()) {
            showDialogSafely(new StealDataTipDialog(this, true));
            TrustedAppStore.setPendingDetail(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The detail view is released when the page is destroyed, after the base class has run its
        // own teardown.
        this.detailView.release();
    }
}

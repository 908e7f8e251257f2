/*
 * Hosts the card list: a CardContext adapter built from the item list of the ItemRepository
 * instance fills a vertical RecyclerView. The adapter is rebound on every resume and destroyed
 * with the activity. The status bar gets its own color through the applyToolbarColor override.
 */
package com.selrotor.booster;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class RecyclerListActivity extends BoosterBaseActivity {

    private RecyclerView recyclerView;
    private CardContext adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dp);
        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.qm));
        toolbar.setTitle(getString(R.string.ad6));
        Drawable drawable = VectorDrawableCompat.create(getResources(), R.drawable.ir, null);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.qm), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The adapter is created here, before onResume runs, and onResume relies on it being
        // non-null.
        adapter = new CardContext(this, ItemRepository.getInstance().getItems());
        recyclerView = (RecyclerView) findViewById(R.id.b1q);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebinding every card on resume lets the switches pick up settings changed on screens
        // opened from this list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Gives the adapter its teardown call once the activity is being destroyed.
        adapter.destroy();
    }

    @Override
    protected void applyToolbarColor() {
        // Only the status bar color is set here; the toolbar's own colors are set in onCreate.
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.os));
    }
}

/*
 * Shows the apps on the security ignore list as swipeable rows and lets the user remove a row by
 * swiping it away. onCreate reads the stored list from SecurityProvider, prunes entries whose
 * ApplicationInfo can't be found, and passes the rest to IgnoreListAdapter. The activity is also
 * the adapter's item-event listener, so swipes come back to onItemSwiped, which removes the row
 * and shows the empty text once no rows remain.
 */
package com.selrotor.booster;

import android.content.pm.ApplicationInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class IgnoreListActivity extends BoosterBaseActivity
    implements ItemAdapter2.OnItemEventListener {

  private TextView emptyView;
  private IgnoreListAdapter adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dk);

    Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
    toolbar.setTitleTextColor(getResources().getColor(R.color.qm));
    toolbar.setTitle(R.string.a84);
    // The up icon is a vector drawable tinted with the title colour; setDisplayHomeAsUpEnabled
    // makes taps on it arrive as android.R.id.home in onOptionsItemSelected.
    Drawable drawable = VectorDrawableCompat.create(getResources(), R.drawable.ir, null);
    drawable.setColorFilter(getResources().getColor(R.color.qm), PorterDuff.Mode.SRC_ATOP);
    toolbar.setNavigationIcon(drawable);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    emptyView = (TextView) findViewById(R.id.ay3);

    List<String> ignoreAppList = SecurityProvider.getIgnoreList(this);
    Logger3.info("SecurityIgnoreListActivity", "ignoreAppList=" + ignoreAppList);

    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.atn);
    List<FlexItem> items = new ArrayList<>();
    for (String app : ignoreAppList) {
      ApplicationInfo applicationInfo = AppNameProvider.getInstance().getApplicationInfo(app);
      // Entries whose app can't be resolved are deleted from the stored list as they are met, so
      // stale entries are pruned each time the screen opens and never become rows.
      if (applicationInfo == null) {
        SecurityProvider.removeAppFromIgnoreList(this, app);
        continue;
      }
      String appName = AppNameProvider.getInstance().getAppName(applicationInfo);
      items.add(new IgnoreListAdapter.IgnoreListEntry(appName, app));
    }

    // The empty text is only switched to visible, here and in onItemSwiped; its starting
    // visibility comes from the layout.
    if (items.isEmpty()) {
      emptyView.setVisibility(View.VISIBLE);
    }
    adapter = new IgnoreListAdapter(items, this, this);
    recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this));
    recyclerView.setAdapter(adapter);
    recyclerView.setItemAnimator(new RemoveItemAnimator());
    // Swipes on rows are reported back through this activity's onItemSwiped.
    adapter.setSwipeable(true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      finish();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Drag and swipe state changes need no handling; only the completed swipe in onItemSwiped
   * matters.
   */
  @Override
  public void onActionStateChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

  }

  @Override
  public void onItemSwiped(int position, int direction) {
    // Only position is used; direction is ignored here.
    adapter.removeItem(position);
    // Checked after the removal, so swiping away the last row shows the empty text.
    if (adapter.isEmpty()) {
      emptyView.setVisibility(View.VISIBLE);
    }
  }
}

/*
 * Lists the installed apps that are launchable, are not this app and have no system flag, and lets
 * the user tick which ones belong on the game boost list. Each row's ticked state starts from the
 * package set that GameBoostProvider returns. Each tap writes the change straight back through
 * that provider, so the screen holds no pending edits. Rows are AppItem objects drawn into
 * AppViewHolder views by ItemAdapter2, with unticked apps sorted above ticked ones.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class GameBoostAppListActivity extends BoosterBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.by);
        // The window draws no background of its own, so only the layout's background shows behind
        // the list.
        getWindow().setBackgroundDrawable(null);

        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        toolbar.setTitle(getString(R.string.r8));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.ato);
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        // Index 1 is the package-to-add-time map, and only its keys are used here, as the set of
        // packages already on the list. If the provider call returned nothing, this is an empty
        // map and every row starts unticked.
        Map<String, Long> gameBoostMap = GameBoostProvider.getAllGameBoostInfo()[1];
        List<AppItem> items = new ArrayList<>();
        List<ApplicationInfo> allApps = AppNameProvider.getInstance().getInstalledApps();
        for (ApplicationInfo info : allApps) {
            // (info.flags & FLAG_SYSTEM) is either 0 or the flag's value, so "<= 0" keeps only
            // apps without the system flag.
            if (NetworkUtils.isLaunchable(this, info.packageName) && !TextUtils.equals(getPackageName(), info.packageName)
                    && (info.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                items.add(new AppItem(AppNameProvider.getInstance().getAppLabel(info), info.packageName,
                        gameBoostMap.keySet().contains(info.packageName)));
            }
        }

        // Unticked apps come before ticked ones, and within each group rows are ordered by
        // String.compareTo on the label, which is case-sensitive: "Banana" sorts before "apple"
        // because uppercase letters have lower char values. Rows are not re-sorted after a tap.
        Collections.sort(items, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareAppItems((AppItem) lhs, (AppItem) rhs);
            }

            public int compareAppItems(AppItem itemLeft, AppItem itemRight) {
                int result;
                if (!itemLeft.selected && itemRight.selected) {
                    result = -1;
                } else if (itemLeft.selected && !itemRight.selected) {
                    result = 1;
                } else {
                    result = itemLeft.label.compareTo(itemRight.label);
                }
                return result;
            }
        });

        recyclerView.setAdapter(new ItemAdapter2<>(items));

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // The same zero rect is copied into every offset, so no row gets spacing except the
            // first.
            private Rect padding = new Rect(0, 0, 0, 0);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                outRect.set(padding);

                // Only the row at adapter position 0 gets extra top space, which acts as a margin
                // above the list.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = getResources().getDimensionPixelOffset(R.dimen.is);
                }
            }
        });
        // The result is set once, here, so however the screen is closed the caller receives
        // RESULT_OK with an empty Intent.
        setResult(Activity.RESULT_OK, new Intent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the key is then still passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One row holds the app's label, its package and whether it is on the game boost list. The
     * click listener flips selected in place at the same moment it sends the matching update to
     * the provider.
     */
    class AppItem extends FlexItem<AppViewHolder> {
        String label;
        String packageName;
        boolean selected;

        AppItem(String label, String packageName, boolean selected) {
            this.label = label;
            this.packageName = packageName;
            this.selected = selected;
        }

        @Override
        public boolean equals(Object o) {
            // Two items are equal when their package names match; the label and ticked state are
            // ignored.
            return o instanceof AppItem && ((AppItem) o).packageName.equals(packageName);
        }

        @Override
        public int getLayoutId() {
            return R.layout.i8;
        }

        @Override
        public AppViewHolder createViewHolder(
                ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(getLayoutId(), parent, false);
            return new AppViewHolder(view, adapter);
        }

        @Override
        public void bindViewHolder(
                ItemAdapter2 adapter, final AppViewHolder holder,
                int position, List payloads) {
            // Load Icon
            AppIconLoader.createRequest(AppContext2.getContext())
                    .load(packageName).into(holder.icon);

            // Load Title
            holder.title.setText(label);

            // Marks status
            if (selected) {
                // Both branches set the checkbox and the status text explicitly, because holders
                // are recycled and may still show another row's state.
                holder.checkBox.setChecked(true);
                holder.statusText.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setChecked(false);
                holder.statusText.setVisibility(View.GONE);
            }

            // Handles click event
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag on the item is flipped, not anything on the holder, so a later
                    // re-bind reads the new state. The add or remove call goes to the provider at
                    // once.
                    selected = !selected;

                    if (selected) {
                        holder.checkBox.setChecked(true);
                        holder.statusText.setVisibility(View.VISIBLE);
                        GameBoostProvider.addGameBoostApp(packageName);
                    } else {
                        holder.checkBox.setChecked(false);
                        holder.statusText.setVisibility(View.GONE);
                        GameBoostProvider.removeGameBoostApp(packageName);
                    }
                }
            });
        }
    }

    class AppViewHolder extends BaseViewHolder {
        ImageView icon;
        TextView title;
        AppCompatCheckBox checkBox;
        TextView statusText;

        AppViewHolder(View itemView, ItemAdapter2 adapter) {
            super(itemView, adapter);

            // The four row views are found once, when the holder is created, so binding only sets
            // their contents.
            icon = (ImageView) itemView.findViewById(R.id.a6r);
            title = (TextView) itemView.findViewById(R.id.a6q);
            checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.a6o);
            statusText = (TextView) itemView.findViewById(R.id.a6p);
        }
    }
}

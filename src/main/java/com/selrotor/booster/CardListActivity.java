package com.selrotor.booster;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridazo.test.module.gameboost.GameBoostPopActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The Game Booster screen: the games on the boost list, most played first, each started with a
 * tap, and a last row that opens GameBoostAppListActivity to add games. Opened from the new-game
 * notification, it puts that game on the list. The screen is built in code.
 */
public class CardListActivity extends BoosterBaseActivity {

    private final List<String> games = new ArrayList<>();
    private RecyclerView.Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String newGame = intent.getStringExtra("INTENT_EXTRA_FROM_NOTIFICATION_SYSTEM_CONTENT");
        if (intent.getBooleanExtra("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", false) && !TextUtils.isEmpty(newGame)) {
            GameBoostProvider.addGameBoostApp(newGame);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        toolbar.setTitle(R.string.rj);
        root.addView(toolbar);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GamesAdapter();
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list may have been edited in GameBoostAppListActivity meanwhile.
        loadGames();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Games that can no longer be launched (uninstalled) are left out.
     */
    @SuppressWarnings("unchecked")
    private void loadGames() {
        Map[] info = GameBoostProvider.getAllGameBoostInfo();
        final Map<String, Integer> clicks = info[0];
        Map<String, Long> added = info[1];
        games.clear();
        PackageManager pm = getPackageManager();
        for (String packageName : added.keySet()) {
            if (pm.getLaunchIntentForPackage(packageName) != null) {
                games.add(packageName);
            }
        }
        Collections.sort(games, new Comparator<String>() {
            @Override
            public int compare(String left, String right) {
                return clickCount(clicks, right) - clickCount(clicks, left);
            }
        });
        adapter.notifyDataSetChanged();
    }

    private static int clickCount(Map<String, Integer> clicks, String packageName) {
        Integer count = clicks.get(packageName);
        return count == null ? 0 : count;
    }

    /** The Game Box boosts, then launches the game, as from its shortcut. */
    private void launchGame(String packageName) {
        startActivity(new Intent(this, GameBoostPopActivity.class).putExtra(GameBoostPopActivity.EXTRA_GAME, packageName));
    }

    private String appLabel(String packageName) {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(packageName, 0);
            return getPackageManager().getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /**
     * One row per game, then the add-games row.
     */
    private class GamesAdapter extends RecyclerView.Adapter<RowHolder> {

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(parent);
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            if (position < games.size()) {
                final String packageName = games.get(position);
                holder.icon.setVisibility(View.VISIBLE);
                AppIconLoader.createRequest(CardListActivity.this).load(packageName).into(holder.icon);
                holder.title.setText(appLabel(packageName));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchGame(packageName);
                    }
                });
            } else {
                holder.icon.setVisibility(View.INVISIBLE);
                holder.title.setText(R.string.r8);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(CardListActivity.this, GameBoostAppListActivity.class));
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return games.size() + 1;
        }
    }

    private static class RowHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        RowHolder(ViewGroup parent) {
            super(new LinearLayout(parent.getContext()));
            LinearLayout row = (LinearLayout) itemView;
            float density = parent.getResources().getDisplayMetrics().density;
            int padding = Math.round(16 * density);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            icon = new ImageView(parent.getContext());
            int iconSize = Math.round(40 * density);
            row.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            title = new TextView(parent.getContext());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setPadding(padding, 0, 0, 0);
            row.addView(title);
        }
    }
}

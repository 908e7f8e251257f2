package com.bridazo.test.module.gameboost;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrotor.booster.AppIconLoader;
import com.selrotor.booster.AppMemoryManager;
import com.selrotor.booster.AppNameProvider;
import com.selrotor.booster.BoosterBaseActivity;
import com.selrotor.booster.GameBoostAppListActivity;
import com.selrotor.booster.GameBoostProvider;
import com.selrotor.booster.R;
import com.tormerio.device.clean.memory.HSAppMemory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The Game Box: a small window, opened from its home screen shortcut, with the games on the game
 * boost list (most launched first) and a tile to add games. Tapping a game stops the apps running
 * in the background, then starts the game.
 */
public class GameBoostPopActivity extends BoosterBaseActivity {

    /** A game to boost and launch at once, for the Game Booster screen's tap. */
    public static final String EXTRA_GAME = "EXTRA_GAME";

    private final List<String> games = new ArrayList<>();
    private RecyclerView.Adapter adapter;
    private TextView status;
    private boolean boosting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_boost_pop);
        status = (TextView) findViewById(R.id.game_boost_pop_status);
        RecyclerView list = (RecyclerView) findViewById(R.id.game_boost_pop_games);
        list.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new GamesAdapter();
        list.setAdapter(adapter);
        if (getIntent().getStringExtra(EXTRA_GAME) != null) {
            boostAndLaunch(getIntent().getStringExtra(EXTRA_GAME));
        }
    }

    @Override
    protected int getThemeRes() {
        return R.style.g4;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list may have been edited through the add tile meanwhile.
        loadGames();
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

    /**
     * The game itself is left running, so a game already in the background resumes where it was.
     */
    private void boostAndLaunch(final String packageName) {
        if (boosting) {
            return;
        }
        boosting = true;
        status.setVisibility(View.VISIBLE);
        AppMemoryManager.getInstance().getMemoryUsed(new BoostStep() {
            @Override
            public void onSucceeded(List<HSAppMemory> apps, long size) {
                List<HSAppMemory> others = new ArrayList<>();
                for (HSAppMemory app : apps) {
                    if (!TextUtils.equals(packageName, app.getPackageName())) {
                        others.add(app);
                    }
                }
                if (others.isEmpty()) {
                    launchGame(packageName);
                    return;
                }
                AppMemoryManager.getInstance().startClean(others, new BoostStep() {
                    @Override
                    public void onSucceeded(List<HSAppMemory> stopped, long freed) {
                        launchGame(packageName);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        launchGame(packageName);
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                launchGame(packageName);
            }
        });
    }

    private void launchGame(String packageName) {
        Intent launch = getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            GameBoostProvider.addGameClickCount(packageName);
            // The game was started here, so GameBoostController skips its hint for this start.
            GameBoostProvider.setIgnoreToastHintPackage(packageName);
            startActivity(launch);
        }
        finish();
    }

    /**
     * A boost step reports only its end.
     */
    private abstract static class BoostStep implements AppMemoryManager.MemoryCallback {
        @Override
        public void onStarted() {
        }

        @Override
        public void onProgressUpdated(int progress, int max, HSAppMemory appMemory) {
        }
    }

    /**
     * One tile per game, then the add-games tile.
     */
    private class GamesAdapter extends RecyclerView.Adapter<TileHolder> {

        @Override
        public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TileHolder(parent);
        }

        @Override
        public void onBindViewHolder(TileHolder holder, int position) {
            if (position < games.size()) {
                final String packageName = games.get(position);
                AppIconLoader.createRequest(GameBoostPopActivity.this).load(packageName).into(holder.icon);
                holder.title.setText(AppNameProvider.getInstance().getAppName(packageName));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boostAndLaunch(packageName);
                    }
                });
            } else {
                holder.icon.setImageResource(android.R.drawable.ic_input_add);
                holder.title.setText(R.string.r8);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(GameBoostPopActivity.this, GameBoostAppListActivity.class));
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return games.size() + 1;
        }
    }

    private static class TileHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        TileHolder(ViewGroup parent) {
            super(new LinearLayout(parent.getContext()));
            LinearLayout tile = (LinearLayout) itemView;
            float density = parent.getResources().getDisplayMetrics().density;
            tile.setOrientation(LinearLayout.VERTICAL);
            tile.setGravity(Gravity.CENTER_HORIZONTAL);
            tile.setPadding(0, Math.round(6 * density), 0, Math.round(6 * density));
            tile.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            icon = new ImageView(parent.getContext());
            int iconSize = Math.round(48 * density);
            tile.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            title = new TextView(parent.getContext());
            title.setGravity(Gravity.CENTER_HORIZONTAL);
            title.setSingleLine(true);
            tile.addView(title);
        }
    }
}

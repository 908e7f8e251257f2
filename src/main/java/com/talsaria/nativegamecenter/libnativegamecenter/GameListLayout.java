/*
 * Hosts the game center's scrolling list. After inflation it gives the window a transparent status
 * bar with dark icons and sets up a three-column staggered grid. It then fills the adapter, or
 * shows an error page when offline. loadGameList builds the sections in a fixed order, while
 * refreshRecentGame and the visibility handler add the recent-games section later. The static
 * appContext must be set before inflation, and getContext() must be an Activity, since the status
 * bar code casts it.
 */
package com.talsaria.nativegamecenter.libnativegamecenter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.RelativeLayout;

import com.selrotor.booster.NetworkUtils;
import com.selrotor.booster.DimensionUtils;
import com.selrotor.booster.DrawableUtils;
import com.selrotor.booster.GameListAdapter;
import com.selrotor.booster.GameListDecoration;
import com.selrotor.booster.GameListItem;
import com.selrotor.booster.R;
import com.selrotor.booster.RecentGamesItemView;
import com.selrotor.booster.RecentGamesLoader;

import java.util.ArrayList;
import java.util.List;

public class GameListLayout extends RelativeLayout {
    /**
     * Shared by all instances and set by outside code; it is the context passed to
     * RecentGamesLoader and Game.
     */
    public static Context appContext;
    private GameListAdapter adapter;
    /**
     * Stays true until the first non-visible visibility change, so the initial showing does not
     * refresh recent games.
     */
    private boolean firstVisibility;
    private Bitmap gameBg;
    private ViewStub errorStub;
    private View errorView;
    private RecyclerView recyclerView;

    public GameListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.firstVisibility = true;
    }

    public GameListLayout(Context context) {
        this(context, (AttributeSet) null);
    }

    public GameListLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        setStatusBarIconColor(true);
        initViews();
    }

    @TargetApi(21)
    private void setCustomColorStatusBar(Activity thisActivity) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = thisActivity.getWindow();
            window.addFlags(Integer.MIN_VALUE);
            window.clearFlags(67108864);
            window.setStatusBarColor(0);
        }
    }

    /**
     * A light value of true sets the dark-icon flag and false clears it, leaving every other
     * system UI flag as it was.
     */
    private void setStatusBarIconColor(boolean light) {
        if (Build.VERSION.SDK_INT >= 23) {
            setCustomColorStatusBar((Activity) getContext());
            View decorView = ((Activity) getContext()).getWindow().getDecorView();
            int uiFlags = decorView.getSystemUiVisibility();
            // Toggles dark status bar icons
            if (light) {
                uiFlags |= 8192;
            } else {
                uiFlags &= ~8192;
            }
            decorView.setSystemUiVisibility(uiFlags);
            return;
        }
        setCustomColorStatusBar((Activity) getContext());
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window clears the dark-icon flag that onFinishInflate set.
        setCustomColorStatusBar((Activity) getContext());
        setStatusBarIconColor(false);
    }

    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // 0 is View.VISIBLE. Example: shown (ignored), then hidden (the flag drops to false), then
        // shown again, which reloads the recent-games view at child index 1, or tries to insert
        // the section when that view is absent.
        if (visibility == 0) {
            if (!this.firstVisibility) {
                if (getRecentlyGameItemView() != null) {
                    getRecentlyGameItemView().reload();
                } else {
                    refreshRecentGame();
                }
            }
            return;
        }
        this.firstVisibility = false;
    }

    public Bitmap getGameBg() {
        return this.gameBg;
    }

    private void initViews() {
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        this.errorStub = (ViewStub) findViewById(R.id.error_page_stub);
        // 3 spans, with orientation 1, which is vertical.
        this.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, 1));
        this.recyclerView.addItemDecoration(new GameListDecoration());
        this.adapter = new GameListAdapter();
        this.recyclerView.setAdapter(this.adapter);
        this.gameBg = BitmapFactory.decodeResource(getResources(), R.drawable.game_rectangle_bg);
        if (NetworkUtils.isConnected()) {
            loadGameList();
        } else {
            showErrorView();
        }
    }

    private void showErrorView() {
        inflateErrorView();
        this.errorView.setVisibility(0);
    }

    private void inflateErrorView() {
        // The null check inflates the stub only once, since a ViewStub cannot be inflated a second
        // time.
        if (this.errorView == null) {
            this.errorView = this.errorStub.inflate();
            View reloadButton = this.errorView.findViewById(R.id.reload_button);
            reloadButton.setBackground(DrawableUtils.createRoundRectDrawable(-2434342, DimensionUtils.dpToPx(2.0F), true));
            reloadButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // While still offline the click does nothing and the error page stays up.
                    if (NetworkUtils.isConnected()) {
                        GameListLayout.this.errorView.setVisibility(8);
                        GameListLayout.this.loadGameList();
                    }
                }
            });
        }
    }

    private void loadGameList() {
        List<GameListItem> items = new ArrayList<>();
        // Item order: one type 1 item first, then recent games (type 2), installed games (type 3)
        // and uninstalled games (type 4). Each section appears only when non-empty, and a type 5
        // item with no data follows the recent and installed sections.
        items.add(new GameListItem(1, null));
        Log.i("注意最近游戏准备", ":");
        List<Game> recentGames = RecentGamesLoader.getRecentGames(appContext);
        Log.i("注意最近游戏", ":" + recentGames.size());
        // Walking backward means remove(i) shifts only entries that were already checked.
        for (int i = recentGames.size() - 1; i >= 0; i--) {
            if (Game.excludedGames.contains(((Game) recentGames.get(i)).getGameInfo().getId())) {
                recentGames.remove(i);
            }
        }
        if (!recentGames.isEmpty()) {
            items.add(new GameListItem(2, recentGames));
            items.add(new GameListItem(5, null));
        }
        if (Game.getInstalledGames(appContext).size() > 0) {
            items.add(new GameListItem(3, Game.getInstalledGames(appContext)));
            items.add(new GameListItem(5, null));
        }
        List<Game> unInstalledGames = Game.getUninstalledGames(appContext);
        if (unInstalledGames.size() > 0) {
            items.add(new GameListItem(4, unInstalledGames));
        }
        this.adapter.setItems(items);
    }

    public RecentGamesItemView getRecentlyGameItemView() {
        // Uses child index 1 of the laid-out views, not adapter position 1. It finds the section
        // only when the view at child index 1 is a RecentGamesItemView.
        if (this.recyclerView.getChildCount() > 1 && (this.recyclerView.getChildAt(1) instanceof RecentGamesItemView)) {
            return (RecentGamesItemView) this.recyclerView.getChildAt(1);
        }
        return null;
    }

    public void refreshRecentGame() {
        // Acts only when there are at least two items and item 1 is not already type 2, so the
        // section is never added twice. It inserts just the type 2 item at index 1, and nothing
        // when the filtered list is empty.
        if (this.adapter != null && this.adapter.getItemCount() >= 2 && ((GameListItem) this.adapter.getItems().get(1)).getType() != 2) {
            List<Game> recentGames = RecentGamesLoader.getRecentGames(appContext);
            for (int i = recentGames.size() - 1; i >= 0; i--) {
                if (Game.excludedGames.contains(((Game) recentGames.get(i)).getGameInfo().getId())) {
                    recentGames.remove(i);
                }
            }
            if (recentGames.size() > 0) {
                this.adapter.addItem(1, new GameListItem(2, recentGames));
            }
        }
    }

    public void reload() {
        loadGameList();
    }
}

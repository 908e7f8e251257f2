/*
 * Hosts the saved-wallpaper list: it builds a two-column staggered RecyclerView around a
 * WallpaperAdapter, reloads the list whenever the fragment starts, and forwards selection actions
 * from the host to the adapter. The adapter exists only after onCreateView, so saveSelection,
 * removeSelected and exitSelectionMode must not be called before then, while unregisterListener
 * and isSelectionMode allow for a missing adapter.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class WallpaperFragment extends Fragment {

    private Activity activity;
    private WallpaperAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the adapter, which casts it to WallpaperMainActivity, so the host must be that
        // activity.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.i0,null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.ai0);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE stops the layout manager from moving items between columns to fill
        // gaps.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new WallpaperAdapter(activity);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start picks up wallpapers that were added or changed while the
        // fragment was not visible.
        refreshWallpapers();
    }

    public void refreshWallpapers() {
        adapter.reloadWallpapers();
        adapter.notifyDataSetChanged();
    }

    public void saveSelection() {
        adapter.saveSelection();
    }

    public void removeSelected() {
        adapter.removeSelected();
    }

    public void unregisterListener() {
        if (adapter != null) {
            adapter.unregisterListener();
        }
    }

    public boolean isSelectionMode() {
        return adapter != null && adapter.isSelectionMode();
    }

    public void exitSelectionMode() {
        adapter.exitSelectionMode();
    }

}

/*
 * Shows available lock-screen themes in a three-column grid and reacts to taps. onCreate starts an
 * asynchronous load of local themes; the callback sorts the list, hands it to the adapter if the
 * view exists, and saves the count and time. buildView makes the adapter from whatever items are
 * present, so either order of load and view creation ends with the same list shown. A tap on a
 * theme that is not installed opens its store page, and a tap on an installed one is passed to the
 * ThemeListener; a tap on the empty-state button can fetch a remote theme list once.
 */
package com.selrotor.booster;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ThemeListFragment extends Fragment implements View.OnClickListener, ThemeAdapter.ThemeClickListener {

    protected List<AppLockThemeItem> items;
    private ThemeAdapter adapter;
    private View emptyView;
    private ThemeListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return buildView(inflater, container);
    }

    private void loadItems() {
        AppLockThemeManager.loadLocalThemes(getContext(), new AppLockThemeManager.OnThemesLoadedListener() {
            @Override
            public void onThemesLoaded(List<AppLockThemeItem> list) {
                items = sortItems(list);
                // The load can finish before onCreateView has run; then adapter is still null and
                // buildView picks up items later.
                if (adapter != null) {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }

                // The count and timestamp are saved on every load, including an empty list, which
                // saves zero.
                AppLockThemeUtil.saveThemeCount(items.size());
                AppLockThemeUtil.saveThemePageTime(System.currentTimeMillis());
            }
        });
    }

    private View buildView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.hu, container, false);

        RecyclerView gird = (RecyclerView) view.findViewById(R.id.b90);
        emptyView = view.findViewById(R.id.a2c);
        view.findViewById(R.id.b91).setOnClickListener(this);

        adapter = new ThemeAdapter(getActivity());
        adapter.setItems(items);

        gird.setHasFixedSize(true);
        gird.setLayoutManager(new SmoothScrollGridLayoutManager(getContext(), 3));
        gird.addItemDecoration(new GridSpacingItemDecoration());
        // With no item animator, notifyDataSetChanged swaps thumbnails at once instead of
        // cross-fading each cell.
        gird.setItemAnimator(null);

        adapter.setListener(this);

        gird.setAdapter(adapter);
        // The empty view shows only when AdConfigChecker is off and no theme page has been loaded
        // yet; in every other case the page is marked as loaded, so the empty view won't come back
        // on later builds.
        if (((!AdConfigChecker.isEnabled()) && !AppLockThemeManager.isThemePageLoaded())) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            AppLockThemeManager.setThemePageLoaded(true);
        }
        return view;
    }

    @Override
    public void onItemClick(int position) {
        // An uninstalled theme can't be applied, so the tap opens its store page; an installed one
        // is only reported if a listener is set.
        if (!items.get(position).installed) {
            AppLockThemeManager.openPlayStorePage(getContext(), items.get(position).packageName);
        } else {
            if (listener != null) {
                listener.onThemeSelected(items.get(position).packageName);
            }
        }
    }

    public void refresh() {
        loadItems();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.b91:
                if (AdConfigChecker.isEnabled()) {
                    // The fetch runs only when AdConfigChecker is enabled; otherwise the button
                    // does nothing and stays clickable.
                    AppLockThemeManager.fetchThemesConfig(getContext(), new AppLockThemeManager.OnThemesLoadedListener() {
                        @Override
                        public void onThemesLoaded(List<AppLockThemeItem> list) {
                            emptyView.setVisibility(View.GONE);
                            // The fetched list replaces items as given, without sortItems, so its
                            // order is the fetch order.
                            items = list;
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                        }
                    });
                    adapter.notifyDataSetChanged();
                    // The click listener is removed at once, so repeated taps can't start more
                    // fetches while the first is pending.
                    view.setOnClickListener(null);
                }
                break;
        }
    }

    void setListener(ThemeListener listener) {
        this.listener = listener;
    }

    interface ThemeListener {
        void onThemeSelected(String packageName);
    }

    private List<AppLockThemeItem> sortItems(List<AppLockThemeItem> list) {
        Collections.sort(list, new Comparator<AppLockThemeItem>() {
            @Override
            public int compare(AppLockThemeItem item1, AppLockThemeItem item2) {
                // Themes that are not installed come first, then by descending position
                if (item1.installed ^ item2.installed) {
                    return item1.installed ? 1 : -1;
                }

                // Example: two themes that are not installed, with positions 3 and 7, compare to 1
                // for (3, 7), so 7 comes before 3.
                return item1.position == item2.position ? 0 : (item1.position > item2.position ? -1 : 1);
            }
        });

        return list;
    }
}

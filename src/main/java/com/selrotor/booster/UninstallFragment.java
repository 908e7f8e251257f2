/*
 * Lists the installed lock-screen themes, with the built-in theme pinned first, and lets the user
 * apply one or, in edit mode, mark several and uninstall them. loadItems rebuilds items and finds
 * the applied theme; the UninstallAdapter shares items, and changes are pushed to it with notify
 * calls. Taps go to selectItem or toggleChecked depending on editMode. checkedItems, the items'
 * pending flags and the delete button look stay in step, and the uninstall callbacks move finished
 * items out of items and fix selectedIndex afterwards.
 */
package com.selrotor.booster;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormerio.device.common.HSAppInfo;

import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class UninstallFragment extends Fragment implements UninstallAdapter.AppClickListener {

    private UninstallAdapter adapter;
    private TextView actionButton;
    private FrameLayout bottomBar;
    private AppUninstaller deleteDialog;
    private boolean editMode;
    private List<AppLockThemeItem> checkedItems = new ArrayList<>();
    private OnDeleteListener deleteListener;
    /**
     * Set only by selectItem, so getSelectedPackage returns null until the user picks a theme
     * here.
     */
    private String selectedPackage;
    private List<AppLockThemeItem> items = new ArrayList<>();
    /**
     * Index in items of the entry whose selected flag is true; selectItem clears the flag at this
     * index, so it must stay in step with the flags.
     */
    private int selectedIndex = 0;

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
        // Clearing the list in place keeps the adapter pointing at the same list object.
        items.clear();
        selectedIndex = 0;
        // The app's built-in theme always stays the first entry
        AppLockThemeItem item = new AppLockThemeItem();
        // With Integer.MAX_VALUE as position, the descending sort keeps this entry at index 0
        // ahead of every other theme with a lower position.
        item.position = Integer.MAX_VALUE;
        item.packageName = "com.selrotor.booster";
        item.selected = true;
        item.installed = true;
        items.add(item);

        final String themePackage = AppLockThemeUtil.getThemePackageName();

        AppLockThemeManager.loadLocalThemes(getContext(), new AppLockThemeManager.OnThemesLoadedListener() {
            @Override
            public void onThemesLoaded(List<AppLockThemeItem> list) {
                // Only installed themes are added, since only those can be applied or uninstalled
                // from this page.
                for (int i = 0; i < list.size(); i++) {
                    AppLockThemeItem item = list.get(i);
                    if (item.installed) {
                        items.add(item);
                    }
                }

                sortItems(items);

                // The scan starts at 1 so the built-in entry never matches; on a match the
                // selection moves off index 0, and if nothing matches the built-in theme stays
                // selected.
                for (int i = 1; i < items.size(); i++) {
                    if (TextUtils.equals(themePackage, items.get(i).packageName)) {
                        selectedIndex = i;
                        items.get(i).selected = true;
                        items.get(0).selected = false;
                        break;
                    }
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                AppLockThemeManager.hideLauncherIcon();
            }
        });
    }

    private View buildView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.hx, container, false);
        RecyclerView gird = (RecyclerView) view.findViewById(R.id.b90);
        bottomBar = (FrameLayout) view.findViewById(R.id.b8w);
        actionButton = (TextView) view.findViewById(R.id.b8x);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger.logEvent("AppLock_AppLockThemes_Page_DeleteButton_Clicked");
                confirmDelete();
            }
        });

        adapter = new UninstallAdapter(getContext());
        adapter.setItems(items);

        gird.setHasFixedSize(true);
        gird.setLayoutManager(new SmoothScrollGridLayoutManager(getContext(), 3));
        gird.addItemDecoration(new GridSpacingItemDecoration());
        gird.setItemAnimator(null);

        gird.setAdapter(adapter);
        adapter.setListener(this);

        return view;
    }

    @Override
    public void onItemClick(int position) {
        if (editMode) {
            toggleChecked(position);
        } else {
            selectItem(position);
        }
    }

    void refresh() {
        loadItems();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    private void confirmDelete() {
        // Each checked theme becomes an HSAppInfo holding only its package name, which is what the
        // uninstaller works on.
        List<HSAppInfo> list = new ArrayList<>(checkedItems.size());
        for (AppLockThemeItem item : checkedItems) {
            list.add(new HSAppInfo(item.packageName));
        }

        final List<AppLockThemeItem> uninstalled = new ArrayList<>();
        deleteDialog = new AppUninstaller(getContext(), list, new AppUninstaller.UninstallListener() {
            @Override
            public void onAppUninstalled(HSAppInfo appInfo) {
                // The checked list is scanned up to the first item whose package matches; that
                // item moves from checkedItems to uninstalled, and the scan stops there.
                Iterator<AppLockThemeItem> iterator = checkedItems.iterator();
                while (iterator.hasNext()) {
                    AppLockThemeItem item = iterator.next();
                    item.pending = false;
                    if (TextUtils.equals(item.packageName, appInfo.getPackageName())) {
                        uninstalled.add(item);
                        iterator.remove();
                        break;
                    }
                }
            }

            @Override
            public void onUninstallFinished(int deletedApps) {
                resetDeleteButton();
                // Themes that stay installed stay in the list, unchecked.
                for (AppLockThemeItem item : checkedItems) {
                    item.pending = false;
                }
                // Items are removed only after all uninstall attempts end, so positions don't
                // change while callbacks still come in.
                items.removeAll(uninstalled);
                adapter.notifyDataSetChanged();

                deleteListener.onDeleted();

                // If the applied theme was just removed, the built-in entry at index 0 becomes
                // selected again.
                for (AppLockThemeItem item : uninstalled) {
                    if (item.selected) {
                        items.get(0).selected = true;
                        adapter.notifyItemChanged(0);
                        selectedIndex = 0;
                        break;
                    }
                }
                // Removals shift indices, so selectedIndex is found again by scanning. Example:
                // with [built-in, A, B, C] and C selected at 3, deleting A leaves C at 2, and the
                // scan sets selectedIndex to 2.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).selected) {
                        selectedIndex = i;
                        break;
                    }
                }

                checkedItems.clear();
            }

            @Override
            public void onAppUninstallFailed(HSAppInfo appInfo) {
                EventLogger.logEvent("AppLock_Themes_InstalledTab_Deleted", "Themes", AppLockThemeUtil.extractThemeSuffix(appInfo.getPackageName()));
            }
        });
        deleteDialog.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (deleteDialog != null) {
            deleteDialog.checkUninstallResult();
        }
    }

    private void toggleChecked(int position) {
        // Index 0 is the built-in theme and can't be marked for deletion, so taps on it are
        // ignored in edit mode.
        if (position == 0) {
            return;
        }

        AppLockThemeItem item = items.get(position);
        // A second tap unmarks the item; the pending flag follows the list so the adapter draws
        // the right check box.
        if (checkedItems.contains(item)) {
            item.pending = false;
            checkedItems.remove(item);
            adapter.notifyItemChanged(position);
        } else {
            item.pending = true;
            checkedItems.add(item);
            adapter.notifyItemChanged(position);
        }

        // With no items marked, the button goes back to its inactive look; one or more marks give
        // it the active background and text color.
        if (checkedItems.size() == 0) {
            resetDeleteButton();
        } else {
            actionButton.setBackgroundResource(R.drawable.x2);
            actionButton.setTextColor(ResourceUtils.getColorRes(R.color.q5));
        }
    }

    private void resetDeleteButton() {
        actionButton.setBackgroundResource(R.drawable.ww);
        actionButton.setTextColor(0x89000000);
    }

    void setEditMode(boolean editMode) {
        // bottomBar is used without a check, so this must be called only after the view is built;
        // the adapter part is skipped if it doesn't exist yet.
        this.editMode = editMode;
        if (adapter != null) {
            adapter.setSelectionMode(editMode);
            adapter.notifyDataSetChanged();
        }

        if (editMode) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    boolean isEditMode() {
        return editMode;
    }

    void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    void selectPackage(String packageName) {
        // If no entry has this package, nothing changes; the first match is selected.
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(packageName, items.get(i).packageName)) {
                selectItem(i);
                return;
            }
        }
    }

    private void selectItem(int position) {
        // Tapping the theme that is already applied returns early, so there is no toast and
        // selectedPackage is not set.
        if (selectedIndex == position) {
            return;
        }

        // The new flag is set before the old one is cleared, and both cells are redrawn, so
        // exactly one selection mark shows.
        items.get(position).selected = true;
        items.get(selectedIndex).selected = false;
        adapter.notifyItemChanged(position);
        adapter.notifyItemChanged(selectedIndex);

        selectedIndex = position;
        Toast.makeText(getContext().getApplicationContext(), R.string.db, Toast.LENGTH_LONG).show();
        selectedPackage = items.get(selectedIndex).packageName;
    }

    private List<AppLockThemeItem> sortItems(List<AppLockThemeItem> list) {
        Collections.sort(list, new Comparator<AppLockThemeItem>() {
            @Override
            public int compare(AppLockThemeItem item1, AppLockThemeItem item2) {
                // Larger positions come first. Example: positions 5 and 9 compare to 1 for (5, 9),
                // so 9 sorts ahead of 5.
                return item1.position == item2.position ? 0 : (item1.position < item2.position ? 1 : -1);
            }
        });

        return list;
    }

    public String getSelectedPackage() {
        return selectedPackage;
    }

    interface OnDeleteListener {
        void onDeleted();
    }
}

/*
 * Shows one filtered tab of the host activity's app list in a RecyclerView. The tab type comes
 * from the APP_TYPE_KEY argument. refreshItems rebuilds the items list from the host's AppEntry
 * list, keeping all entries, only junk ones, only private ones, or those that are neither. The
 * list is rebuilt on attach, on resume while the page is visible, and whenever either content
 * observer fires for the repository's private or junk URI. Observers are registered in onAttach
 * and unregistered in onDestroy, so the host reference set in onAttach must stay valid until then.
 */
package com.selrotor.booster;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class AppListFragment extends Fragment{

    /**
     * Argument key read by refreshItems. Only the four int constants below produce items; any
     * other value leaves the list empty.
     */
    public static final String APP_TYPE_KEY = "APP_TYPE_KEY";
    public static final int ALL_APP = 0;
    public static final int JUNK_APP = 1;
    public static final int PRIVATE_APP = 2;
    public static final int OTHER_APP = 3;

    private NotificationSettingsActivity activity;

    /**
     * Created with no data; createContentView later hands it the items list, and refreshItems only
     * notifies it of changes.
     */
    private ItemAdapter2<FlexItem> adapter = new ItemAdapter2<>(null, this);
    private List<FlexItem> items = new ArrayList<>();
    /**
     * The Handler is created when the fragment is constructed, so onChange runs on that thread's
     * Looper. Both observers do the same work and differ only in the URI they are registered for.
     */
    private ContentObserver primaryObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(final boolean selfChange) {
            super.onChange(selfChange);
            // Skips rebuilding once the host is finishing, since refreshItems reads the host's app
            // list.
            if (!activity.isFinishing()) {
                refreshItems();
            }
        }
    };
    private ContentObserver secondaryObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(final boolean selfChange) {
            super.onChange(selfChange);
            if (!activity.isFinishing()) {
                refreshItems();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // FragmentPagerAdapter sets the hint to false for off-screen pages, so only the shown tab
        // rebuilds on resume.
        if (getUserVisibleHint()) {
            refreshItems();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a NotificationSettingsActivity, otherwise this cast throws
        // ClassCastException. The field is set first because refreshItems reads it.
        activity = (NotificationSettingsActivity) context;
        refreshItems();
        activity.getContentResolver().registerContentObserver(JunkDataRepository.getPrivateUri(activity), true, primaryObserver);
        activity.getContentResolver().registerContentObserver(JunkDataRepository.getJunkUri(activity), true, secondaryObserver);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return createContentView(inflater, container);

    }

    private View createContentView(final LayoutInflater inflater, final ViewGroup rootView) {
        final View root = inflater.inflate(R.layout.i1, rootView, false);
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.atm);
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        adapter.setAnimationOnScrolling(true)
                .initialize();
        adapter.updateDataSet(items);
        return root;
    }


    private void refreshItems() {
        items.clear();
        // Arguments must be set before the fragment attaches, because onAttach already calls this
        // method.
        switch (getArguments().getInt(APP_TYPE_KEY)) {
            case ALL_APP:
                for (final AppEntry entry : activity.getAppList()) {
                    AppListItem appsItem = new AppListItem(activity, entry);
                    items.add(appsItem);
                }
                break;
            case JUNK_APP:
                for (final AppEntry entry : activity.getAppList()) {
                    if (!entry.isJunk) {
                        continue;
                    }
                    AppListItem appsItem = new AppListItem(activity, entry);
                    items.add(appsItem);
                }
                break;
            case PRIVATE_APP:
                for (final AppEntry entry : activity.getAppList()) {
                    if (!entry.isPrivate) {
                        continue;
                    }
                    AppListItem appsItem = new AppListItem(activity, entry);
                    items.add(appsItem);
                }
                break;
            case OTHER_APP:
                for (final AppEntry entry : activity.getAppList()) {
                    if (entry.isJunk || entry.isPrivate) {
                        continue;
                    }
                    AppListItem appsItem = new AppListItem(activity, entry);
                    items.add(appsItem);
                }
                break;
            default:
                break;
        }
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.getContentResolver().unregisterContentObserver(primaryObserver);
        activity.getContentResolver().unregisterContentObserver(secondaryObserver);
    }
}

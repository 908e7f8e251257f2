/*
 * Shows clipboard history read from ClipboardProvider, lets the user select and delete entries,
 * and offers to turn logging on when it is off. onStart reads the logging switch and shows either
 * the disabled or the enabled view. The enabled view builds the adapter and listeners, then
 * loadItems fetches entries on the thread pool, and applyItems and updateList fill the shared
 * items list on the main thread. Each entry's expired flag serves as its selection mark, and the
 * select-all checkbox, the delete button and updateSelectAllState all read it. Deletion animates
 * the rows, deletes them from the provider in the background and rebuilds the list after a delay.
 */
package com.selrotor.booster;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ProgressBar;

import com.bridazo.test.view.ThreeStatesCheckBox;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClipboardManagerActivity extends BoosterBaseActivity implements
        ItemAdapter2.ItemClickListener, ItemAdapter2.OnItemEventListener {
    /**
     * Recreated on every showEnabledState call; updateList feeds it one ClipboardItemBinder per
     * entry in items.
     */
    protected ItemAdapter2<FlexItem> adapter;
    private ViewGroup contentLayout;
    private ViewStub emptyStub;
    private ViewStub disabledStub;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private ThreeStatesCheckBox selectAllCheckBox;
    private Button deleteButton;
    private Button enableButton;
    private Handler handler = new Handler();
    /**
     * Shared model: index i here matches adapter position i, because updateList builds binders in
     * the same order, and onItemClick relies on that.
     */
    private List<ClipboardItem> items = new ArrayList<>();

    /**
     * Holds the running load so a new load or onDestroy can cancel it.
     */
    private AsyncTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b7);
        Logger3.log("CLIPBOARD_MANAGER_ACTIVITY", "onCreate()");

        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        toolbar.setTitle(R.string.ade);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, android.R.color.white));

        VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), R.drawable.ir, null);
        if (drawable != null) {
            drawable.setColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        emptyStub = (ViewStub) findViewById(R.id.tb);
        disabledStub = (ViewStub) findViewById(R.id.tc);
        contentLayout = (ViewGroup) findViewById(R.id.t8);
        deleteButton = (Button) findViewById(R.id.t0);
        enableButton = (Button) findViewById(R.id.t2);
        progressBar = (ProgressBar) findViewById(R.id.t5);
        recyclerView = (RecyclerView) findViewById(R.id.t6);

        NotificationManager manager = (NotificationManager) AppContext2.getContext().getSystemService(NOTIFICATION_SERVICE);
        String name = AppContext2.getContext().getString(R.string.app_name);
        // Notification channels exist only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name, and the channel is created before the
            // notification below is cancelled.
            NotificationChannel channel = new NotificationChannel(AppContext2.getContext().getPackageName(), name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            manager.createNotificationChannel(channel);
        }
        // Cancels any notification with this id once the screen opens.
        manager.cancel(803013);
    }

    /**
     * Hides the list and shows the enable prompt; tapping enable stores true in the same
     * preference that onStart reads, then switches to the list view.
     */
    private void showDisabledState() {
        disabledStub.setVisibility(View.VISIBLE);
        enableButton.setVisibility(View.VISIBLE);

        emptyStub.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InterProcessPreferences prefs = InterProcessPreferences.create(ClipboardManagerActivity.this, "optimizer_log_clipboard_content");
                prefs.putBooleanInterProcess("PREF_KEY_LOG_CLIPBOARD_CONTENT_SWITCH", true);
                showEnabledState();
            }
        });
    }

    /**
     * Runs from onStart each time the switch is on, so returning to the screen rebuilds the
     * adapter and listeners and reloads the entries.
     */
    private void showEnabledState() {
        deleteButton.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        enableButton.setVisibility(View.GONE);

        disabledStub.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        // The adapter starts with no items; loadItems fills it through updateList.
        adapter = new ItemAdapter2<>(null, this);
        adapter.setAnimationOnScrolling(true);
        adapter.setHasStableIds(true);
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new RemoveItemAnimator());

        adapter.setSwipeable(true)
                .initialize();

        selectAllCheckBox = (ThreeStatesCheckBox) findViewById(R.id.t7);
        // Resets to 0 (none selected); updateSelectAllState sets the real state once items load.
        selectAllCheckBox.setCheckedState(0);
        selectAllCheckBox.setOnCheckBoxClickListener(new ThreeStatesCheckBox.OnCheckBoxClickListener() {
            @Override
            public void onCheckBoxClick(ThreeStatesCheckBox view, int checkedState) {
                if (!items.isEmpty()) {
                    boolean set;
                    // 2 means all checked
                    if (checkedState == 2) {
                        set = true;
                    } else {
                        set = false;
                    }
                    for (ClipboardItem item : items) {
                        // Marks every entry selected or unselected; notifyDataSetChanged redraws
                        // the rows so each row's checkbox reflects the change.
                        item.expired = set;
                    }
                    updateDeleteButton();
                    adapter.notifyDataSetChanged();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!items.isEmpty()) {
                    // applyItems may place the current clip at index 0; when that first entry is
                    // selected, ClipboardHelper.clearExpired() is called as well.
                    if (items.get(0).expired) {
                        ClipboardHelper.clearExpired();
                    }
                    // Collects the ids of the selected entries for the provider delete, and drops
                    // those entries from items through the iterator so the list can be changed
                    // while it is traversed.
                    final List<Long> ids = new ArrayList<>();
                    Iterator<ClipboardItem> iterator = items.iterator();
                    while (iterator.hasNext()) {
                        ClipboardItem item = iterator.next();
                        if (item.expired) {
                            ids.add(item.id);
                            iterator.remove();
                        }
                    }
                    // When every entry was selected, every visible child row is animated out and
                    // the whole provider table is cleared on a worker thread.
                    if (items.isEmpty()) {
                        List<Integer> positions = new ArrayList<>();
                        for (int i = 0; i < recyclerView.getChildCount(); i++) {
                            positions.add(i);
                        }
                        animateAndRemove(positions);
                        ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                ClipboardProvider.deleteAll();
                            }
                        });
                    } else {
                        // Otherwise, positions are child-view indices of the visible rows whose
                        // checkbox shows state 2, not adapter positions; only those rows are
                        // animated.
                        List<Integer> positions = new ArrayList<>();
                        for (int i = 0; i < recyclerView.getChildCount(); i++) {
                            View itemView = recyclerView.getChildAt(i);
                            ThreeStatesCheckBox checkBox = (ThreeStatesCheckBox) itemView.findViewById(R.id.ss);
                            if (2 == checkBox.getCheckedState()) {
                                positions.add(i);
                            }
                        }
                        animateAndRemove(positions);
                        ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                ClipboardProvider.deleteByIds(ids);
                            }
                        });
                    }
                }
            }
        });

        loadItems();
    }

    /**
     * Staggers a slide-left and fade-out for each listed child row, then rebuilds the list from
     * items after 600 ms. delay = 400 / size: with 4 rows it is 100 ms, so the rows start at 0,
     * 100, 200 and 300 ms and run 200 ms each, all ending by 500 ms. With an empty list no row is
     * animated, but the delayed steps still run.
     */
    private void animateAndRemove(List<Integer> positions) {
        final int size = positions.size();
        if (size > 0) {
            long delay = 400l / size;

            for (int i = 0; i < size; i++) {
                int position = positions.get(i);
                View view = recyclerView.getChildAt(position);
                view.animate().translationX(-view.getWidth()).setDuration(200).setStartDelay(i * delay).start();
                view.animate().alpha(0).setDuration(200).setStartDelay(i * delay).start();
            }
        }
        // Drops the animated child views, rebuilds from the already-trimmed items, then 200 ms
        // later opens the promotion screen and finishes this one if nothing is left.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.removeAllViews();
                updateList();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final String title = getString(R.string.ade);
                        final String description = getString(R.string.na);
                        PromoteUtil.startPromoteActivity(ClipboardManagerActivity.this, "ClipboardManager", title, description, "");
                        if (items.isEmpty()) {
                            finish();
                        }
                    }
                }, 200);
            }
        }, 600);
    }

    /**
     * Refreshes the select-all state, replaces the adapter data, and shows the empty stub instead
     * of the content layout when items is empty.
     */
    private void updateList() {
        progressBar.setVisibility(View.GONE);

        updateSelectAllState();

        List<FlexItem> newItems = new ArrayList<>();
        for (ClipboardItem item : items) {
            FlexItem flexibleItem = new ClipboardItemBinder(this, item);
            newItems.add(flexibleItem);
        }
        adapter.updateDataSet(newItems);
        if (newItems.isEmpty()) {
            emptyStub.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            emptyStub.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels any earlier load so that a stale result cannot overwrite items; the fetch runs on
     * the shared executor and onPostExecute applies the result on the main thread.
     */
    private void loadItems() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new AsyncTask<Void, Integer, List<ClipboardItem>>() {
            @Override
            protected List<ClipboardItem> doInBackground(Void... params) {
                return fetchItems(params);
            }

            @Override
            protected void onPostExecute(List<ClipboardItem> items) {
                applyItems(items);
            }

            protected List<ClipboardItem> fetchItems(Void... params) {

                // A task cancelled before it starts fetching returns an empty list.
                if (isCancelled()) {
                    return new ArrayList<>();
                }
                List<ClipboardItem> result = ClipboardProvider.getAllItems();

                return result;
            }

            // Replaces items with the fetched entries, then puts the current clip at the front and
            // stores it in the background if it is non-empty and differs from the first stored
            // entry. Example: stored [A, B] with current clip C gives [C, A, B] and inserts C;
            // with current clip A the list stays [A, B].
            protected void applyItems(List<ClipboardItem> items) {
                ClipboardManagerActivity.this.items.clear();
                ClipboardManagerActivity.this.items.addAll(items);
                final ClipboardItem item = ClipboardHelper.getCurrentClip();
                if (!item.isEmpty()
                        && (ClipboardManagerActivity.this.items.size() == 0 || !ClipboardManagerActivity.this.items.get(0).equals(item))) {
                    ClipboardManagerActivity.this.items.add(0, item);
                    ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            ClipboardProvider.insertItem(item);
                        }
                    });
                }

                updateList();
            }
        }.executeOnExecutor(ThreadPoolManager.getInstance().getExecutor());
    }

    /**
     * The logging switch defaults to true, so a missing preference shows the list.
     */
    @Override
    protected void onStart() {
        super.onStart();
        InterProcessPreferences prefs = InterProcessPreferences.create(this, "optimizer_log_clipboard_content");
        boolean isEnabled = prefs.getBooleanInterProcess("PREF_KEY_LOG_CLIPBOARD_CONTENT_SWITCH", true);
        if (isEnabled) {
            showEnabledState();
        } else {
            showDisabledState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventLogger.logEvent("Clipboard_Manager_Viewed");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.d, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        final int id = item.getItemId();

        // Both the toolbar home item and the navigation icon close the screen; R.id.t_ opens the
        // clipboard settings.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (id == R.id.t_) {
            startActivity(new Intent(this, ClipboardSettingsActivity.class));
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Removing the handler callbacks stops the delayed rebuild or promote steps from running after
     * destruction; the pending load is cancelled too.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        Logger3.log("CLIPBOARD_MANAGER_ACTIVITY", "onDestroy()");
    }

    @Override
    public void onItemSwiped(int position, int direction) {
    }

    @Override
    public void onActionStateChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    }

    /**
     * Reads id, text and time from items at the same index as the adapter position, which holds
     * because of the ordering kept by updateList. It always returns false.
     */
    @Override
    public boolean onItemClick(int adapterPosition) {
        Logger3.log("CLIPBOARD_MANAGER_ACTIVITY", "onItemClick(), position = " + adapterPosition);
        FlexItem item = adapter.getItem(adapterPosition);
        if (item instanceof ClipboardItemBinder) {
            Intent intent = new Intent(this, ClipboardContentActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            intent.putExtra("EXTRA_CLIPBOARD_MANAGER_CONTENT_ID", items.get(adapterPosition).id);
            intent.putExtra("EXTRA_CLIPBOARD_MANAGER_CONTENT_TEXT", items.get(adapterPosition).content);
            intent.putExtra("EXTRA_CLIPBOARD_MANAGER_CONTENT_TIME", ClipboardHelper.formatTime(this, items.get(adapterPosition).createTime));
            intent.putExtra("EXTRA_CLIPBOARD_MANAGER_CONTENT_INDEX", adapterPosition);

            startActivity(intent);
        }
        return false;
    }

    /**
     * Derives the tri-state from the expired flags. [true, true] gives 2; [false, true] starts at
     * 0 and becomes 1; [true, false] goes 2 then 1; all false or an empty list stays 0.
     */
    public void updateSelectAllState() {
        // Check states: 0 none, 1 partial, 2 all
        selectAllCheckBox.setCheckedState(0);
        Boolean checkState = null;
        for (ClipboardItem item : items) {
            if (checkState == null) {
                checkState = item.expired;
                if (checkState) {
                    selectAllCheckBox.setCheckedState(2);
                }
            } else {
                if (checkState != item.expired) {
                    selectAllCheckBox.setCheckedState(1);
                    break;
                } else {
                    checkState = item.expired;
                }
            }
        }
        updateDeleteButton();
    }

    /**
     * The delete button looks active and responds only when at least one entry is selected (state
     * 1 or 2).
     */
    private void updateDeleteButton() {
        if (selectAllCheckBox.getCheckedState() == 0) {
            deleteButton.setBackgroundResource(R.drawable.f7);
            deleteButton.setClickable(false);
        } else {
            deleteButton.setBackgroundResource(R.drawable.tw);
            deleteButton.setClickable(true);
        }
    }
}

/*
 * Lists saved bookmarks and lets the user open, add, edit or delete them. The adapter is created
 * only after a worker thread loads all entries from BookmarkStore and posts them to the main
 * looper, so handlers that touch it check for null first. Edit mode swaps the add and edit buttons
 * for done and delete. The delete label is formatted from a string resource with the current
 * selection count. Adding and editing go through child activities started for a result, and a
 * matching result code triggers an adapter reload that refreshes the list and its related views.
 */
package com.selrotor.booster;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BookmarkListActivity extends SafeBrowsingSessionActivity {
    private TextView editButton;
    private TextView addButton;
    private TextView doneButton;
    private TextView deleteButton;
    private RecyclerView bookmarkList;
    private BookmarkAdapter adapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ay);
        getWindow().setBackgroundDrawable(null);
        showExitToast();
        EventLogger.logEvent("SafeBrowsing_PageBookmarksList_Viewed");
    }

    /**
     * Looks up every view and attaches all handlers before starting the background load, because
     * the load's callback reads these fields and expects them to be set.
     */
    private void showExitToast() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        toolbar.setTitleTextColor(getResources().getColor(R.color.qm));
        toolbar.setTitle(getString(R.string.u1));
        toolbar.setNavigationIcon(VectorDrawableCompat.create(getResources(), R.drawable.it, null));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        editButton = (TextView) findViewById(R.id.lr);
        addButton = (TextView) findViewById(R.id.lv);
        doneButton = (TextView) findViewById(R.id.lo);
        deleteButton = (TextView) findViewById(R.id.lq);
        bookmarkList = (RecyclerView) findViewById(R.id.lz);
        emptyView = findViewById(R.id.lx);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BookmarkListActivity.this, AddBookmarkActivity.class);
                // Request code 1 is paired with result code 2 in onActivityResult. Any other
                // result, such as backing out, leaves the list as it is.
                startActivityForResult(intent, 1);
            }
        });

        // Only switches the buttons and the adapter's mode. The delete button keeps whatever count
        // and state the last selection change gave it.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addButton.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                doneButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                if (adapter != null) {
                    adapter.setEditMode(true);
                }
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    // The selection is cleared before setEditMode(false), so the rebind it
                    // triggers draws every checkbox unchecked.
                    adapter.clearSelection();
                }
                deleteButton.setTextColor(getResources().getColor(R.color.d_));
                // Resets the label to a count of 0 and disables the button, so edit mode starts
                // again with nothing to delete.
                String text = String.format(getResources().getString(R.string.f5), 0);
                deleteButton.setText(text);
                deleteButton.setClickable(false);

                addButton.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                if (adapter != null) {
                    adapter.setEditMode(false);
                }
            }
        });

        String text = String.format(getResources().getString(R.string.f5), 0);
        deleteButton.setText(text);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal runs on a worker thread, on a copy of the selection taken here. The
                // reload afterwards posts its result back to the main looper.
                if (adapter == null) {
                    return;
                }
                // The copy is needed because the adapter's list is live, and reload clears it on
                // the main thread, possibly while the worker is still removing entries.
                final List<BookmarkEntry> selected = new ArrayList<>(adapter.getSelected());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BookmarkStore.getInstance().removeBookmarks(selected);
                        Handler handler = new Handler(getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // reload is called here on the main looper because it swaps the
                                // adapter's data. Its callback runs after the new list is in
                                // place, so getBookmarks already reflects the deletion.
                                adapter.reload(new BookmarkAdapter.OnReloadListener() {
                                    @Override
                                    public void onReloaded() {
                                        deleteButton.setTextColor(getResources().getColor(R.color.d_));
                                        String text = String.format(getResources().getString(R.string.f5), 0);
                                        deleteButton.setText(text);
                                        deleteButton.setClickable(false);

                                        // When the last bookmark is gone, the screen leaves edit
                                        // mode by hand and shows the empty view. This matches the
                                        // done button combined with the empty state of the first
                                        // load.
                                        if (adapter.getBookmarks().isEmpty()) {
                                            editButton.setTextColor(getResources().getColor(R.color.d_));
                                            editButton.setClickable(false);
                                            emptyView.setVisibility(View.VISIBLE);
                                            bookmarkList.setVisibility(View.INVISIBLE);

                                            addButton.setVisibility(View.VISIBLE);
                                            editButton.setVisibility(View.VISIBLE);
                                            doneButton.setVisibility(View.GONE);
                                            doneButton.setClickable(false);
                                            deleteButton.setVisibility(View.GONE);
                                            if (adapter!=null) {
                                                adapter.clearSelection();
                                                adapter.setEditMode(false);
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    }
                }).start();
            }
        });

        // Initial load: BookmarkStore is read off the main thread. The adapter, layout manager and
        // listener are set up only in the posted runnable, so adapter is null until it runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<BookmarkEntry> bookmarks = BookmarkStore.getInstance().getAll();
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter = new BookmarkAdapter(bookmarks);
                        bookmarkList.setAdapter(adapter);
                        bookmarkList.setLayoutManager(new LinearLayoutManager(BookmarkListActivity.this, LinearLayoutManager.VERTICAL, false));
                        setAdapterListener();
                        // An empty store disables the edit button and hides the list behind the
                        // empty view. Otherwise, the edit button gets the active color and becomes
                        // clickable.
                        if (bookmarks.isEmpty()) {
                            editButton.setTextColor(getResources().getColor(R.color.d_));
                            editButton.setClickable(false);
                            emptyView.setVisibility(View.VISIBLE);
                            bookmarkList.setVisibility(View.INVISIBLE);
                        } else {
                            emptyView.setVisibility(View.INVISIBLE);
                            bookmarkList.setVisibility(View.VISIBLE);
                            editButton.setTextColor(getResources().getColor(R.color.dn));
                            editButton.setClickable(true);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Requires a non-null adapter, so it is called only after the adapter is built in the load
     * callback.
     */
    private void setAdapterListener() {
        adapter.setListener(new BookmarkAdapter.BookmarkListener() {
            @Override
            public void onEdit(int id) {
                // The id is sent as the EDIT_BOOKMARK_ID extra. Request code 3 is matched with
                // result code 4 on return.
                Intent intent = new Intent(BookmarkListActivity.this, EditBookmarkActivity.class);
                intent.putExtra("EDIT_BOOKMARK_ID", id);
                startActivityForResult(intent, 3);
            }

            @Override
            public void onSelectionChanged(boolean selected) {
                if (selected) {
                    // The count is read from the adapter rather than passed in. For example, three
                    // ticked rows format the label with 3.
                    int size = adapter.getSelected().size();
                    String text = String.format(getResources().getString(R.string.f5), size);
                    deleteButton.setTextColor(getResources().getColor(R.color.dn));
                    deleteButton.setText(text);
                    deleteButton.setClickable(true);
                } else {
                    deleteButton.setTextColor(getResources().getColor(R.color.d_));
                    String text = String.format(getResources().getString(R.string.f5), 0);
                    deleteButton.setText(text);
                    deleteButton.setClickable(false);
                }
            }

            @Override
            public void onOpen(String url) {
                Intent intent = new Intent(BookmarkListActivity.this, BrowserActivity.class);
                intent.putExtra("WEB_SEARCH_FROM_BOOKMARK", url);
                // With CLEAR_TOP and SINGLE_TOP, an existing browser instance in the task is
                // brought forward and given the URL instead of a new one being stacked. This
                // screen then finishes.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(Intent.ACTION_MAIN);
                startActivity(intent);
                finish();
                EventLogger.logEvent("SafeBrowsing_PageBookmarksList_Clicked");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1/2: bookmark added, 3/4: bookmark edited
        if (requestCode == 1) {
            if (resultCode == 2) {
                if (adapter != null) {
                    adapter.reload(new BookmarkAdapter.OnReloadListener() {
                        @Override
                        public void onReloaded() {
                            // After an add, the list may still be in the empty state from the
                            // first load. The check below switches it over only when the reloaded
                            // list is non-empty.
                            if (!adapter.getBookmarks().isEmpty()) {
                                bookmarkList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // isShown is false while the list is INVISIBLE, so this
                                        // block runs only when leaving the empty state.
                                        if (!bookmarkList.isShown()) {
                                            emptyView.setVisibility(View.INVISIBLE);
                                            bookmarkList.setVisibility(View.VISIBLE);
                                            editButton.setTextColor(getResources().getColor(R.color.dn));
                                            editButton.setClickable(true);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        } else if (requestCode == 3) {
            if (resultCode == 4) {
                adapter.reload(null);
            }
        }
    }
}

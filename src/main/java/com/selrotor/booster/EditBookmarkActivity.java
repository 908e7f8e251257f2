/*
 * Edits an existing bookmark whose id arrives in the EDIT_BOOKMARK_ID extra. The entry is fetched
 * from BookmarkStore on a worker thread, and both fields are filled on the main looper. Saving
 * passes a new entry built from the field text to updateBookmark with the same id, then sets
 * result code 4 and finishes. Once the fields change, the save button follows the same rule as on
 * the add screen: enabled only while both fields are non-empty.
 */
package com.selrotor.booster;

import android.os.Bundle;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class EditBookmarkActivity extends SafeBrowsingSessionActivity {
    private EditText titleEdit;
    private EditText urlEdit;
    private TextView saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bo);
        getWindow().setBackgroundDrawable(null);
        showExitToast();
    }

    private void showExitToast() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        toolbar.setTitleTextColor(getResources().getColor(R.color.qm));
        toolbar.setTitle(getString(R.string.f6));
        toolbar.setNavigationIcon(VectorDrawableCompat.create(getResources(), R.drawable.it, null));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleEdit = (EditText) findViewById(R.id.a24);
        urlEdit = (EditText) findViewById(R.id.a25);
        saveButton = (TextView) findViewById(R.id.a23);

        // A missing extra yields 0, and 0 skips the lookup, leaving both fields empty.
        final int bookmarkId = getIntent().getIntExtra("EDIT_BOOKMARK_ID", 0);
        if (bookmarkId != 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final BookmarkEntry bookmark = BookmarkStore.getInstance().getBookmark(bookmarkId);
                    Handler handler = new Handler(getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null result from the store leaves the fields empty instead of
                            // failing.
                            if (bookmark != null) {
                                // The watcher is attached before this posted runnable runs, so
                                // these setText calls fire it and the loaded values enable the
                                // save button.
                                titleEdit.setText(bookmark.title);
                                urlEdit.setText(bookmark.url);
                            }
                        }
                    });
                }
            }).start();

        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = titleEdit.getText().toString();
                String url = urlEdit.getText().toString();
                // The new entry carries only a title and a URL. The row to change is chosen by the
                // bookmarkId passed alongside it.
                final BookmarkEntry bookmark = new BookmarkEntry();
                bookmark.title = title;
                bookmark.url = url;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BookmarkStore.getInstance().updateBookmark(bookmark, bookmarkId);
                        Handler handler = new Handler(getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setResult(4);
                                finish();
                            }
                        });
                    }
                }).start();
            }
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing either field greys out save and makes it unclickable. For example,
                // deleting the whole URL disables it even if the title remains.
                if (urlEdit.getText().toString().isEmpty() || titleEdit.getText().toString().isEmpty()) {
                    saveButton.setTextColor(getResources().getColor(R.color.fr));
                    saveButton.setClickable(false);
                } else {
                    saveButton.setTextColor(getResources().getColor(R.color.qm));
                    saveButton.setClickable(true);
                }
            }
        };

        urlEdit.addTextChangedListener(textWatcher);
        titleEdit.addTextChangedListener(textWatcher);
    }
}

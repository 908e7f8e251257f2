/*
 * Collects a title and a URL for a new bookmark. The save button stays disabled until both fields
 * are non-empty. On save, the entry is written through BookmarkStore on a worker thread. After the
 * write returns, it posts to the main looper to set result code 2 and finish, which is the result
 * the list screen expects after starting this screen with request code 1.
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

public class AddBookmarkActivity extends SafeBrowsingSessionActivity {
    private EditText titleEdit;
    private EditText urlEdit;
    private TextView saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ah);
        getWindow().setBackgroundDrawable(null);
        showExitToast();
    }

    /**
     * Sets up the toolbar, whose back arrow only finishes, then wires the two fields and the save
     * button. It is called once from onCreate after the layout is set, since every lookup here
     * depends on that layout.
     */
    private void showExitToast() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        toolbar.setTitleTextColor(getResources().getColor(R.color.qm));
        toolbar.setTitle(getString(R.string.aq));
        toolbar.setNavigationIcon(VectorDrawableCompat.create(getResources(), R.drawable.it, null));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleEdit = (EditText) findViewById(R.id.cr);
        urlEdit = (EditText) findViewById(R.id.cs);
        saveButton = (TextView) findViewById(R.id.cq);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = titleEdit.getText().toString();
                String url = urlEdit.getText().toString();
                // The entry is built on the main thread from the field text at click time, so
                // edits made while the save runs never reach it. Its id stays at the default 0.
                final BookmarkEntry bookmark = new BookmarkEntry();
                bookmark.title = title;
                bookmark.url = url;

                // The store call runs off the main thread. setResult and finish are posted back to
                // the main looper because they act on the activity.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BookmarkStore.getInstance().addBookmark(bookmark);
                        Handler handler = new Handler(getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setResult(2);
                                finish();
                            }
                        });
                    }
                }).start();
            }
        });

        // This must come after setOnClickListener, which makes the view clickable again. Without
        // it, an empty form could be saved before any text is typed.
        saveButton.setClickable(false);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs when either field changes, and both must hold at least one character. For
                // example, a title of "a" with an empty URL keeps the button grey and unclickable.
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

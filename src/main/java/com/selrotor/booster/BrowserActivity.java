package com.selrotor.booster;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The safe browser. BrowserPanel drives the page and its controls; this screen hosts it, routes
 * back presses, results and new intents (a bookmark to open) to it, and erases the session when
 * it closes the browser or when the session's erase delay runs out.
 */
public class BrowserActivity extends SafeBrowsingSessionActivity {
    private static final int MENU_BOOKMARKS = Menu.FIRST;
    private static final int MENU_ADD_SHORTCUT = Menu.FIRST + 1;

    private BrowserPanel browserPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new browser has data to erase again, so leaving it announces the erase delay.
        toastEnabled = true;
        setContentView(R.layout.activity_browser);
        browserPanel = new BrowserPanel(findViewById(android.R.id.content), this);
        browserPanel.setSupportActionBar();
        browserPanel.loadBookmarkExtra();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // loadBookmarkExtra reads the URL from getIntent().
        setIntent(intent);
        browserPanel.loadBookmarkExtra();
    }

    @Override
    public void onBackPressed() {
        // Page history first, then the double-press exit; never a plain finish.
        browserPanel.handleBackPress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        browserPanel.onActivityResult(requestCode, resultCode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_BOOKMARKS, Menu.NONE, R.string.u1);
        menu.add(Menu.NONE, MENU_ADD_SHORTCUT, Menu.NONE, R.string.browser_add_shortcut);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaving keeps the session; it is erased once the delay runs out.
                finish();
                return true;
            case MENU_BOOKMARKS:
                // The bookmark list sits behind the browser's password.
                startActivity(new Intent(this, BookmarkActivity.class));
                return true;
            case MENU_ADD_SHORTCUT:
                SafeBrowsingUtils.addShortcut(this, true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Erases what the session left in the web view, cookies and storage, then leaves. Nothing is
     * left to erase later, so the leaving screens don't announce the erase delay.
     */
    public void closeBrowser() {
        browserPanel.resetWebView();
        toastEnabled = false;
        finish();
    }

    /** The erase delay ran out with no session screen in front. */
    @Override
    public void finishSession() {
        closeBrowser();
    }
}

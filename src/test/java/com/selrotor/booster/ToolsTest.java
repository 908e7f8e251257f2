package com.selrotor.booster;

import static com.selrotor.booster.GameTest.until;
import static com.selrotor.booster.StartTest.await;
import static com.selrotor.booster.StartTest.next;
import static com.selrotor.booster.StartTest.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bridazo.test.module.safebrowsing.view.ProgressWebView;
import com.selrotor.booster.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/**
 * Safe browsing (job 9), the clipboard manager (job 16) and the Wi-Fi speed test (job 18) from
 * their entrances, with the stubs/ server answering the safe-browsing lookups and the downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startStub() throws Exception {
        StubServer.start();
    }

    @Test
    public void browsingSessionIsErasedOnceTheBrowserIsLeft() throws Exception {
        // A new process has no session screen counted yet.
        ReflectionHelpers.setStaticField(SafeBrowsingSessionActivity.class, "foregroundCount", 0);
        Robolectric.buildActivity(SafeBrowsingStartActivity.class).setup().get().findViewById(R.id.b5f).performClick();
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class, next(BrowserActivity.class)).setup();
        ProgressWebView web = browser.get().findViewById(R.id.bdm);
        go(browser.get(), "example.com");
        assertEquals("http://example.com", shadowOf(web).getLastLoadedUrl());
        CookieManager.getInstance().setCookie("http://example.com", "sid=1");

        browser.pause().stop();
        idle(9 * 60_000);
        assertFalse(browser.get().isFinishing());
        idle(60_000);
        assertTrue(browser.get().isFinishing());
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        assertNull(CookieManager.getInstance().getCookie("http://example.com"));
    }

    @Test
    public void visitedSitesAreCheckedAndSearchesGoToTheChosenEngine() throws Exception {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        ProgressWebView web = browser.findViewById(R.id.bdm);
        EditText url = browser.findViewById(R.id.a29);
        Object panel = ReflectionHelpers.getField(browser, "browserPanel");
        // The page engine reports each load as a device's would.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        go(browser, "malware.example.test/x");
        until(() -> url.getCompoundDrawables()[0] == ReflectionHelpers.getField(panel, "insecureIcon"));
        assertFalse(browser.isFinishing());
        go(browser, "www.site.test");
        assertEquals("http://www.site.test", shadowOf(web).getLastLoadedUrl());
        until(() -> url.getCompoundDrawables()[0] == ReflectionHelpers.getField(panel, "secureIcon"));

        SafeBrowsingUtils.setEngineType(2);
        go(browser, "cheap flights");
        assertEquals("https://www.bing.com/search?q=cheap%20flights", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aCheckedBookmarkStaysCheckedWhenScrolledAwayAndBack() throws Exception {
        for (int i = 0; i < 40; i++) {
            BookmarkEntry entry = new BookmarkEntry();
            entry.title = "Site " + i;
            entry.url = "http://site" + i + ".test";
            BookmarkStore.getInstance().addBookmark(entry);
        }
        Activity bookmarks = Robolectric.buildActivity(BookmarkListActivity.class).setup().get();
        RecyclerView list = bookmarks.findViewById(R.id.lz);
        until(() -> list.getChildCount() > 0);
        bookmarks.findViewById(R.id.lr).performClick();
        idle(100);
        list.getChildAt(0).findViewById(R.id.lp).performClick();
        // Scrolled to the end and back, the first row is bound afresh.
        list.scrollBy(0, 100_000);
        idle(100);
        list.scrollBy(0, -100_000);
        idle(100);
        View first = list.getLayoutManager().findViewByPosition(0);
        assertTrue(((CompoundButton) first.findViewById(R.id.lp)).isChecked());
    }

    @Test
    public void aBookmarkCheckedAndDeletedIsGoneThoughDoneIsTappedRightAfter() throws Exception {
        // A new process opens its own store.
        ReflectionHelpers.setStaticField(BookmarkStore.class, "instance", null);
        BookmarkEntry entry = new BookmarkEntry();
        entry.title = "Old site";
        entry.url = "http://old.test";
        BookmarkStore.getInstance().addBookmark(entry);
        Activity bookmarks = Robolectric.buildActivity(BookmarkListActivity.class).setup().get();
        RecyclerView list = bookmarks.findViewById(R.id.lz);
        until(() -> list.getChildCount() == 1);
        bookmarks.findViewById(R.id.lr).performClick();
        idle(100);
        list.getChildAt(0).findViewById(R.id.lp).performClick();
        // Delete and then Done are tapped before the delete gets to the store.
        synchronized (BookmarkStore.getInstance()) {
            bookmarks.findViewById(R.id.lq).performClick();
            bookmarks.findViewById(R.id.lo).performClick();
        }
        until(() -> BookmarkStore.getInstance().getAll().isEmpty());
    }

    @Test
    @Config(application = HostApplication.Work.class)
    public void copiedTextIsRecordedAndDeletedFromTheManager() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "first"));
        until(() -> ClipboardProvider.getAllItems().size() == 1);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "second"));
        until(() -> ClipboardProvider.getAllItems().size() == 2);

        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)
                .putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_CLIPBOARD_MANAGER")).setup();
        Activity manager = open(next(ClipboardManagerActivity.class));
        RecyclerView list = manager.findViewById(R.id.t6);
        until(() -> list.getChildCount() == 2);
        assertEquals("second", ((TextView) list.getChildAt(0).findViewById(R.id.sw)).getText().toString());
        manager.findViewById(R.id.t7).performClick();
        manager.findViewById(R.id.t0).performClick();
        until(() -> ClipboardProvider.getAllItems().isEmpty());
        // The clip still on the clipboard was deleted too, so the next visit doesn't store it again.
        assertFalse(clipboard.hasPrimaryClip());
    }

    @Test
    public void speedTestMeasuresTheStubDownloadAndShowsItOnTheDonePage() throws Exception {
        RemoteConfig.refresh();
        until(() -> RemoteConfig.getStringList("Application", "Modules", "WiFiSpeedTest").size() == 2);
        Intent done = speedTest(true);
        assertEquals(app.getString(R.string.aj6), done.getStringExtra("EXTRA_KEY_LABEL_SUBTITLE"));
        assertTrue(done.getStringExtra("EXTRA_KEY_LABEL_TITLE"), done.getStringExtra("EXTRA_KEY_LABEL_TITLE").matches("[1-9][0-9.]*[KMG]?b/S"));
        // Written by the downloads from the stub's /speedtest URLs that the remote config lists.
        assertTrue(new File(app.getFilesDir(), "wifi_speed_test_file").exists());
    }

    @Test
    public void speedTestWithoutConnectionReportsNoSpeed() throws Exception {
        Intent done = speedTest(false);
        assertEquals(app.getString(R.string.aj5), done.getStringExtra("EXTRA_KEY_LABEL_TITLE"));
        assertEquals(app.getString(R.string.aj4), done.getStringExtra("EXTRA_KEY_LABEL_SUBTITLE"));
    }

    /** Runs the speed test from the home jump, with the network reachable or not; the done page. */
    private Intent speedTest(boolean reachable) throws Exception {
        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)
                .putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_WIFI_SPEED_TEST")).setup();
        Activity test = open(next(WifiSpeedTestActivity.class));
        // A JVM has no /system/bin/ping: the check gets the answer the network would give.
        NetworkConnectivityChecker ping = ReflectionHelpers.getField(test, "wifiScanner");
        ReflectionHelpers.setField(test, "wifiScanner", new NetworkConnectivityChecker() {
            @Override
            public void start2() {
                ReflectionHelpers.<ConnectivityCallback>getField(ping, "listener").onResult(reachable);
            }
        });
        Intent done = await(i -> "SpeedTest".equals(i.getStringExtra("EXTRA_KEY_MODULE_NAME")));
        assertTrue(test.isFinishing());
        return done;
    }

    @Test
    @Config(application = HostApplication.Work.class)
    public void loggingTurnedOffDropsTheNewestClipAndRecordsNoMore() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "a"));
        until(() -> ClipboardProvider.getAllItems().size() == 1);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "b"));
        until(() -> ClipboardProvider.getAllItems().size() == 2);
        Robolectric.buildActivity(ClipboardSettingsActivity.class).setup().get().findViewById(R.id.b6e).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> ClipboardProvider.getAllItems().size() == 1);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "c"));
        Thread.sleep(300);
        idle(1000);
        assertEquals("a", ClipboardProvider.getAllItems().get(0).content);
        assertEquals(1, ClipboardProvider.getAllItems().size());
    }

    private static void go(Activity browser, String text) {
        EditText url = browser.findViewById(R.id.a29);
        url.setText(text);
        url.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(100);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}

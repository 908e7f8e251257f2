package com.selrotor.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridazo.test.main.EnterAppActivity;

import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * App entry and home hub (job 1): the launcher entry opens the home screen, which counts the
 * launch, pins its launcher shortcut and routes its cards, jump extras and sidebar to the features.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherOpensHomeWhoseCardStartsAFeature() throws Exception {
        Activity entry = Robolectric.buildActivity(EnterAppActivity.class).setup().get();
        assertTrue(entry.isFinishing());
        HomeActivity home = (HomeActivity) open(next(HomeActivity.class));
        idle(3);

        assertEquals(1, InterProcessPreferences.create(app, "optimizer_app_launch_full_placement")
                .getInt("PREF_KEY_APP_LAUNCH_COUNT", 0));
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals("main_launch_shortcut_id", pinned.get(0).getId());
        assertEquals(EnterAppActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());

        // With storage allowed, as the junk scan needs it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.findViewById(R.id.adn).performClick();
        next(JunkScanActivity.class);
    }

    @Test
    public void homeLogoTapStartsTheSecurityScan() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The logo answers touches, not clicks; a tap where it should be but that misses it lands
        // on the Battery Saver card.
        tap(home.findViewById(R.id.afx));
        assertEquals(SecurityScanActivity.class.getName(), next(null).getComponent().getClassName());
    }

    @Test
    public void securityJumpsOpenTheScanOnce() throws Exception {
        Intent jump = new Intent(app, HomeActivity.class).putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_SECURITY");
        Robolectric.buildActivity(HomeActivity.class, jump).setup();
        next(SecurityScanActivity.class);
        // The jump is used up, so the same intent handled again opens nothing.
        assertEquals("", jump.getStringExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO"));

        Intent scan = new Intent(app, HomeActivity.class).putExtra("START_SCAN_WITHOUT_SHOW_MAIN", true);
        Robolectric.buildActivity(HomeActivity.class, scan).setup();
        next(SecurityScanActivity.class);
        assertFalse(scan.hasExtra("START_SCAN_WITHOUT_SHOW_MAIN"));
    }

    @Test
    public void appLockJumpLocksTheNamedAppOnlyWhenLockIsOn() throws Exception {
        Intent jump = new Intent(app, HomeActivity.class).putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_APP_LOCK")
                .putExtra("EXTRA_PACKAGE_NAME", "com.example.chat").putExtra("EXTRA_APP_LABEL", "Chat");
        Robolectric.buildActivity(HomeActivity.class, new Intent(jump)).setup();
        next(AppLockEntranceActivity.class);
        assertFalse(LockSettings.isAppLocked("com.example.chat"));

        LockSettings.enableAppLock();
        Robolectric.buildActivity(HomeActivity.class, new Intent(jump)).setup();
        idle(1);
        assertTrue(LockSettings.isAppLocked("com.example.chat"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void sidebarItemClearsItsRedDotAndOpensTheFeature() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // App Lock has its red dot.
        sidebar(home, 2);
        Intent lock = next(AppLockEntranceActivity.class);

        assertEquals("ENTRANCE_VALUE_SIDE_BAR", lock.getStringExtra("INTENT_EXTRA_ENTRANCE"));
        InterProcessPreferences main = InterProcessPreferences.create(app, "optimizer_main");
        assertTrue(main.getBoolean("PREF_KEY_APP_LOCKER_RED_DOT_CLICKED", false));
        assertTrue(main.getBoolean("PREF_KEY_MAIN_APP_LOCK_ICON_CLICKED", false));
        assertFalse(new SidebarItemFactory(home).getItems().get(0).isHasRedDot());
    }

    /** Opens the home screen's drawer and picks the item with this feature id. */
    static void sidebar(HomeActivity home, int itemId) {
        DrawerLayout drawer = home.findViewById(R.id.a22);
        drawer.openDrawer(Gravity.START, false);
        ListView sidebar = home.findViewById(R.id.aew);
        for (int i = 1; i < sidebar.getCount(); i++) {
            if (sidebar.getItemIdAtPosition(i) == itemId) {
                sidebar.performItemClick(null, i, itemId);
            }
        }
        // Robolectric draws no frames: the closing slide ends at once.
        drawer.closeDrawer(Gravity.START, false);
    }

    static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Taps the middle of a view through its window, as a finger does: what shows there takes it. */
    static boolean tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        boolean taken = view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return taken;
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the app for up to 30 s of its time until it starts an activity of this type (any for null). */
    static Intent next(Class<?> type) throws InterruptedException {
        return await(i -> type == null || i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()));
    }

    /** Runs the app for up to 30 s of its time until it starts a matching activity. */
    static Intent await(Predicate<Intent> match) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (match.test(next)) {
                    return next;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no such activity started");
    }

    /** Waits until the screen shows this text and returns the row or button that holds it. */
    static View shown(Activity activity, String text) throws InterruptedException {
        // Background work (a scan, a file search) needs real time too, more on a busy machine.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View view = find(activity.getWindow().getDecorView(), text);
            if (view != null) {
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                return view;
            }
            Thread.sleep(20);
        }
        throw new AssertionError(text + " not shown");
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

package com.selrotor.booster;

import static com.selrotor.booster.GameTest.until;
import static com.selrotor.booster.StartTest.next;
import static com.selrotor.booster.StartTest.open;
import static com.selrotor.booster.StartTest.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridazo.test.module.appprotect.view.LockPatternView;
import com.bridazo.test.module.safebox.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * App lock (job 10): set-up from the home jump, the lock list, and the :work controller locking
 * the app that comes to the front; safe box (job 11): gallery photos and videos hidden behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    private static final String CHAT = "com.chat.app";
    private static final String BANK = "com.bank.app";
    private static final String GAME = "com.game.app";
    private static final String MAIL = "com.mail.app";
    private static final String THEME = "com.oneapp.max.applock.theme.night";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @Config(application = HostApplication.Work.class)
    public void setUpLockListThenTheLockedAppIsLockedInFront() throws Exception {
        freshWorkProcess();
        install(CHAT, "Chat");
        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)
                .putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_APP_LOCK")).setup();
        Activity entrance = open(next(AppLockEntranceActivity.class));
        LockPatternView pattern = entrance.findViewById(R.id.entrance_pattern);
        draw(pattern, 0, 1, 2, 5);
        draw(pattern, 0, 1, 2, 5);
        open(next(SecurityQuestionActivity.class)).findViewById(R.id.ayk).performClick();
        Activity list = open(next(AppLockActivity.class));
        row(list, "Chat").performClick();
        assertTrue(LockSettings.isAppLocked(CHAT));

        toFront(CHAT);
        LockAppActivity lock = (LockAppActivity) open(next(LockAppActivity.class));
        assertEquals(CHAT, lock.getLockedPackage());
    }

    @Test
    public void entranceStoresOnlyAConfirmedPatternOfFourDotsOrMore() throws Exception {
        LockPatternView pattern = Robolectric.buildActivity(AppLockEntranceActivity.class).setup().get().findViewById(R.id.entrance_pattern);
        draw(pattern, 0, 1, 2);
        draw(pattern, 0, 1, 2, 5);
        draw(pattern, 0, 1, 2, 4);
        draw(pattern, 3, 4, 5, 8);
        assertFalse(LockSettings.isLockEnabled());
        draw(pattern, 3, 4, 5, 8);
        assertEquals("3458", LockSettings.getPatternPassword());
    }

    @Test
    @Config(application = HostApplication.Work.class)
    public void rightPatternUnlocksAndRelockMode2WaitsUntilTheAppIsLeft() throws Exception {
        freshWorkProcess();
        install(BANK, "Bank");
        LockSettings.setPassword(LockSettings.LOCK_TYPE_PATTERN, "0125");
        LockSettings.setRelockMode(2);
        LockSettings.lockApp(BANK);
        LockSettings.onAppLockEnabled();
        toFront(BANK);
        Activity lock = open(next(LockAppActivity.class));
        toFront(app.getPackageName());
        LockPatternView pattern = lock.findViewById(R.id.a7x);
        draw(pattern, 0, 1, 2);
        idle(300);
        assertFalse(shadowOf(lock).isTaskMovedToBack() || lock.isFinishing());
        draw(pattern, 0, 1, 2, 5);
        idle(300);
        assertTrue(shadowOf(lock).isTaskMovedToBack());

        toFront(BANK);
        assertFalse(lockStarted());
        toFront("com.android.launcher");
        toFront(BANK);
        until(this::lockStarted);
    }

    @Test
    @Config(application = HostApplication.Work.class, qualifiers = "w360dp-h640dp")
    public void pinTappedOnThePadUnlocksOnlyWhenRight() throws Exception {
        freshWorkProcess();
        install(MAIL, "Mail");
        LockSettings.setPassword(LockSettings.LOCK_TYPE_PIN, "1234");
        LockSettings.lockApp(MAIL);
        LockSettings.onAppLockEnabled();
        toFront(MAIL);
        Activity lock = open(next(LockAppActivity.class));
        View pad = lock.findViewById(R.id.amp);
        typePin(pad, "5555");
        assertFalse(shadowOf(lock).isTaskMovedToBack() || lock.isFinishing());
        typePin(pad, "1234");
        assertTrue(shadowOf(lock).isTaskMovedToBack());
    }

    @Test
    @Config(application = HostApplication.Work.class)
    public void lockTurnedOffAndOnAgainStillWatchesTheFront() throws Exception {
        freshWorkProcess();
        install(GAME, "Game");
        LockSettings.setPassword(LockSettings.LOCK_TYPE_PATTERN, "0125");
        LockSettings.lockApp(GAME);
        LockSettings.onAppLockEnabled();
        idle(100);
        // The list's calls when its last locked app is unlocked, then locked again.
        LockSettings.unlockApp(GAME);
        LockSettings.onNoAppLocked();
        idle(100);
        LockSettings.lockApp(GAME);
        LockSettings.onAppLockEnabled();
        toFront(GAME);
        until(this::lockStarted);
    }

    @Test
    @Config(application = HostApplication.Work.class)
    public void passwordChangedAfterTheChosenThemeWasRemovedStillLocks() throws Exception {
        freshWorkProcess();
        // A new process has no theme loaded yet.
        ReflectionHelpers.setStaticField(AppLockThemeManager2.class, "instance", null);
        install(GAME, "Game");
        install(THEME, "Theme");
        AppLockThemeUtil.storeThemePackageName(THEME);
        LockSettings.setPassword(LockSettings.LOCK_TYPE_PATTERN, "0125");
        // The lock list turns the lock on as it opens, before any app is locked.
        LockSettings.onAppLockEnabled();
        idle(100);
        LockSettings.lockApp(GAME);
        LockSettings.onAppLockEnabled();
        shadowOf(app.getPackageManager()).removePackage(THEME);
        LockSettings.setPassword(LockSettings.LOCK_TYPE_PIN, "1234");
        toFront(GAME);
        until(this::lockStarted);
    }

    @Test
    public void jumpNamingAnAppLocksItWithoutOpeningTheList() throws Exception {
        install(CHAT, "Chat");
        LockSettings.setPassword(LockSettings.LOCK_TYPE_PATTERN, "0125");
        LockSettings.setAppLockActive(true);
        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)
                .putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_APP_LOCK")
                .putExtra("EXTRA_PACKAGE_NAME", CHAT).putExtra("EXTRA_APP_LABEL", "Chat")).setup();
        assertTrue(LockSettings.isAppLocked(CHAT));
        assertEquals(app.getString(R.string.ago, "Chat"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void safeBoxHidesTheChosenGalleryPhoto() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A new process picks the storage root once; this test's storage is a new one.
        ReflectionHelpers.setStaticField(SafeBoxManager.class, "instance", null);
        File photo = write(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.jpg"));
        HostDevice.Media gallery = Robolectric.setupContentProvider(HostDevice.Media.class, "media");
        gallery.paths.add(photo.getPath());

        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)
                .putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_SAFE_BOX")).setup();
        open(next(SafeBoxActivity.class)).findViewById(R.id.av2).performClick();
        Activity add = open(next(SafeBoxAddFilesActivity.class));
        RecyclerView folders = add.findViewById(R.id.add_files_list);
        until(() -> folders.getChildCount() == 1);
        folders.getChildAt(0).findViewById(R.id.folder_check).performClick();
        add.findViewById(R.id.add_files_hide).performClick();
        until(add::isFinishing);

        assertFalse(photo.exists());
        List<FileFolder> hidden = SafeBoxManager.getInstance().getHiddenPhotoFolders();
        assertTrue(hidden.get(0).files.get(0).path.endsWith(photo.getPath() + ".pmd"));
        assertTrue(gallery.paths.isEmpty());
    }

    @Test
    public void hiddenVideosStayInPlaceUntilUnhidden() throws Exception {
        ReflectionHelpers.setStaticField(SafeBoxManager.class, "instance", null);
        File video = write(new File(Environment.getExternalStorageDirectory(), "Movies/v.mp4"));
        SafeBoxManager box = SafeBoxManager.getInstance();
        assertEquals(1, box.hideFiles(new ArrayList<>(Arrays.asList(new FileInfo(video.getPath(), "FILE_TYPE_VIDEO", 1)))));
        assertFalse(video.exists());
        FileInfo hidden = box.getHiddenVideoFolders().get(0).files.get(0);
        assertEquals(video.getPath() + ".pmd", hidden.path);

        assertEquals(1, box.unhideFiles(Arrays.asList(hidden)));
        assertTrue(video.exists());
        assertTrue(box.getHiddenVideoFolders().isEmpty());
    }

    @Test
    public void safeBoxAsksForTheLockPasswordOnceAppLockIsOn() throws Exception {
        LockSettings.setPassword(LockSettings.LOCK_TYPE_PATTERN, "0125");
        LockSettings.setAppLockActive(true);
        // A new process has not been unlocked yet.
        SafeBoxLockActivity.setUnlockState(-1);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity box = Robolectric.buildActivity(SafeBoxActivity.class).setup().get();
        Intent ask = next(SafeBoxUnlockActivity.class);
        Activity unlock = open(ask);
        LockPatternView pattern = find(unlock.getWindow().getDecorView(), LockPatternView.class);
        draw(pattern, 0, 1, 2, 4);
        assertFalse(unlock.isFinishing());
        draw(pattern, 0, 1, 2, 5);
        until(unlock::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
        shadowOf(box).receiveResult(ask, Activity.RESULT_OK, null);
        assertFalse(box.isFinishing());
    }

    /**
     * Robolectric keeps the app's singletons from test to test, while a :work process starts with
     * the lock not running, no foreground watch and the apps installed now.
     */
    private static void freshWorkProcess() {
        ReflectionHelpers.setStaticField(AppNameProvider.class, "instance", null);
        ReflectionHelpers.setField(AppLockController.getInstance(), "initialized", new AtomicBoolean());
        ReflectionHelpers.setField(AppLockController.getInstance(), "lastTopPackageName", null);
        ReflectionHelpers.<Map<?, ?>>getField(TopAppManager.getInstance(), "monitorFrequencies").clear();
        ReflectionHelpers.<AtomicBoolean>getField(TopAppManager.getInstance(), "isMonitoring").set(false);
    }

    /** Brings the app to the front, as the usage stats report it, and waits until the app sees it. */
    private void toFront(String pkg) throws Exception {
        HostDevice.toFront(pkg);
        until(() -> pkg.equals(TopAppMonitor.getInstance().getTopAppPackage()));
        idle(1000);
    }

    /** Whether the lock screen was started since the last look. */
    private boolean lockStarted() {
        boolean started = false;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started |= next.getComponent() != null && LockAppActivity.class.getName().equals(next.getComponent().getClassName());
        }
        return started;
    }

    private static File write(File file) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[100]);
        return file;
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    /** Draws the pattern through the dots' centres, as a finger would. */
    private static void draw(LockPatternView view, int... dots) {
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            float x = (view.getWidth() - cell * 3) / 2 + cell * (dots[i] % 3 + 0.5f);
            float y = (view.getHeight() - cell * 3) / 2 + cell * (dots[i] / 3 + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
        }
        idle(100);
    }

    /** Taps the PIN's digits where the pad shows them. */
    private static void typePin(View pad, String pin) {
        for (char digit : pin.toCharArray()) {
            ArrayList<View> keys = new ArrayList<>();
            pad.findViewsWithText(keys, String.valueOf(digit), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            assertTrue("digit " + digit + " is not there to tap", tap(keys.get(0)));
        }
        idle(300);
    }

    private static View row(Activity list, String label) {
        RecyclerView rv = list.findViewById(R.id.f_);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView text = rv.getChildAt(i).findViewById(R.id.f8);
            if (text != null && label.contentEquals(text.getText())) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}

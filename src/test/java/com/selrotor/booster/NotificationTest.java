package com.selrotor.booster;

import static com.selrotor.booster.GameTest.until;
import static com.selrotor.booster.StartTest.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bridazo.test.module.notificationorganizer.NotificationOrganizerService;
import com.bridazo.test.module.systemshortcutcenter.ControlPanelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Notification organizer, toggle bar and flashlight, smart dock and control center (jobs 12-15),
 * which run in the :work process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NotificationTest.FreshWork.class)
public class NotificationTest {
    private static final String CHAT = "com.chat.app";
    private static final String SHOP = "com.shop.app";
    private static final String BANK = "com.bank.app";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A new :work process: the singletons an earlier test's process left in this JVM are dropped,
     * so the app starts its monitors again on this test's device.
     */
    public static class FreshWork extends HostApplication.Work {
        @Override
        public void onCreate() {
            for (Class<?> type : new Class<?>[]{NotificationToggleManager.class, FlashlightManager.class, AppActionMonitor.class,
                    SmartDockManager.class, SmartDockNotification.class, UsageStatsDatabase.class, AppNameProvider.class}) {
                ReflectionHelpers.setStaticField(type, "instance", null);
            }
            ReflectionHelpers.setStaticField(ControlCenterController.class, "sIns", null);
            ReflectionHelpers.setStaticField(GdprHelper.class, "initialized", false);
            ReflectionHelpers.setStaticField(NotificationOrganizerService.class, "handlers", new CopyOnWriteArrayList<>());
            super.onCreate();
        }
    }

    /** The remote config has the control center on. */
    public static class ControlCenterWork extends FreshWork {
        @Override
        public void onCreate() {
            try (FileOutputStream out = new FileOutputStream(new File(getFilesDir(), "remote_config.json"))) {
                out.write("{Application:{Modules:{ControlCenter:{IfHaveControlCenter:true}}}}".getBytes());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            ReflectionHelpers.setStaticField(RemoteConfig.class, "merged", null);
            super.onCreate();
        }
    }

    /** Four apps, each used once on an earlier day at this very time of day, so any hour works. */
    public static class DockWork extends FreshWork {
        static final String[] APPS = {"com.a.mail", "com.b.maps", "com.c.news", "com.d.music"};
        static final String[] LABELS = {"Mail", "Maps", "News", "Music"};

        int installed() {
            return APPS.length;
        }

        @Override
        public void onCreate() {
            UsageStatsManager usage = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            for (int i = 0; i < APPS.length; i++) {
                if (i < installed()) {
                    install(this, APPS[i], LABELS[i]);
                }
                long day = now - (APPS.length - i) * DateUtils.DAY_IN_MILLIS;
                shadowOf(usage).addEvent(APPS[i], day, UsageEvents.Event.MOVE_TO_FOREGROUND);
                shadowOf(usage).addEvent(APPS[i], day + 10000, UsageEvents.Event.MOVE_TO_BACKGROUND);
            }
            super.onCreate();
        }
    }

    /** As DockWork, but the last of the four apps has been uninstalled since. */
    public static class DockOneGoneWork extends DockWork {
        @Override
        int installed() {
            return APPS.length - 1;
        }
    }

    /**
     * Start-up work still queued on the app's worker thread runs while this test's process is
     * up, not during the next test's start; the remote config is read afresh by the next one.
     */
    @After
    public void settle() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        CommonWorkerHandler.post(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "merged", null);
    }

    @Test
    public void privateAppsNotificationIsTakenOffTheBarAndKept() throws Exception {
        install(app, CHAT, "Chat");
        Activity organizer = open(jump("EXTRA_VALUE_NOTIFICATION_CENTER_DEFAULT"));
        organizer.findViewById(R.id.b0p).performClick();
        row(open(started()), "Chat").findViewById(R.id.ap4).performClick();

        NotificationOrganizerService service = listener();
        shadowOf(service).addActiveNotification(CHAT, 7, notification("Ann", "see you at 8"));
        service.onListenerConnected();
        until(() -> JunkDataRepository.getPrivateMessageCount(false) == 1);
        NotificationInfo kept = JunkDataRepository.getPrivateMessages().get(0);
        assertEquals(CHAT, kept.tag);
        assertEquals("see you at 8", kept.text);
        assertEquals(0, service.getActiveNotifications().length);
    }

    @Test
    public void openingThePrivateTabListsEachMessageOnce() throws Exception {
        install(app, CHAT, "Chat");
        NotificationOrganizerService service = listener();
        Activity organizer = open(jump("EXTRA_VALUE_NOTIFICATION_CENTER_DEFAULT"));
        organizer.findViewById(R.id.b0p).performClick();
        row(open(started()), "Chat").findViewById(R.id.ap4).performClick();
        service.onListenerConnected();
        for (int id = 1; id <= 2; id++) {
            // Each arrives now, after the tab's guide row.
            service.onNotificationPosted(new StatusBarNotification(CHAT, CHAT, id, null, Process.myUid(), 0,
                    notification("Ann", "message " + id), Process.myUserHandle(), null, System.currentTimeMillis()));
            int listed = id;
            until(() -> JunkDataRepository.getPrivateMessageCount(false) == listed);
            idle(500);
        }
        // Opening the tab marks both read, which is no new arrival.
        organizer.findViewById(R.id.q9).performClick();
        until(() -> JunkDataRepository.getPrivateCount() == 0);
        View list = organizer.getWindow().getDecorView();
        until(() -> find(list, "(2)") != null || find(list, "(3)") != null);
        for (int round = 0; round < 5; round++) {
            Thread.sleep(200);
            idle(200);
        }
        assertNull(find(list, "(3)"));
        assertNotNull(find(list, "(2)"));
    }

    @Test
    public void aMessageFromAnAppNewToThePrivateTabIsCountedAndSelectable() throws Exception {
        install(app, CHAT, "Chat");
        NotificationOrganizerService service = listener();
        Activity organizer = open(jump("EXTRA_VALUE_NOTIFICATION_CENTER_DEFAULT"));
        organizer.findViewById(R.id.b0p).performClick();
        row(open(started()), "Chat").findViewById(R.id.ap4).performClick();
        service.onListenerConnected();
        // The junk tab shows; the private tab, listing its guide row, gets a message from an app
        // it has no group for yet.
        service.onNotificationPosted(new StatusBarNotification(CHAT, CHAT, 1, null, Process.myUid(), 0,
                notification("Ann", "see you at 8"), Process.myUserHandle(), null, System.currentTimeMillis()));
        until(() -> JunkDataRepository.getPrivateMessageCount(false) == 1);
        idle(500);
        View page = (View) organizer.findViewById(R.id.azz).getParent();
        RecyclerView messages = page.findViewById(R.id.atm);
        assertNotNull(find(page, "2 items"));
        messages.scrollToPosition(messages.getAdapter().getItemCount() - 1);
        idle(500);
        // The user turns to that tab and checks the message before the tab, reading it, lists it
        // again; the new list keeps it checked.
        organizer.findViewById(R.id.q9).performClick();
        row(organizer, "see you at 8").findViewById(R.id.s5).performClick();
        until(() -> JunkDataRepository.getPrivateCount() == 0);
        for (int round = 0; round < 5; round++) {
            Thread.sleep(200);
            idle(200);
        }
        assertTrue(page.findViewById(R.id.sh).isClickable());
    }

    @Test
    public void organizerKeepsJunkButLeavesExemptAppsOngoingAndEmptyNotifications() throws Exception {
        install(app, SHOP, "Shop");
        install(app, BANK, "Bank");
        JunkDataRepository.removeJunk(BANK);
        NotificationOrganizerService service = listener();
        shadowOf(service).addActiveNotification(SHOP, 1, notification("Sale", "50% off"));
        shadowOf(service).addActiveNotification(BANK, 2, notification("Bank", "salary paid"));
        Notification ongoing = notification("Sale", "live");
        ongoing.flags |= Notification.FLAG_ONGOING_EVENT;
        shadowOf(service).addActiveNotification(SHOP, 3, ongoing);
        shadowOf(service).addActiveNotification(SHOP, 4, notification("", ""));
        service.onListenerConnected();
        until(() -> JunkDataRepository.getJunkNotificationCount(false) == 1);
        assertEquals(Arrays.asList(SHOP), JunkDataRepository.getJunkPackageNames(false));
        List<Integer> left = new ArrayList<>();
        for (StatusBarNotification sbn : service.getActiveNotifications()) {
            left.add(sbn.getId());
        }
        assertEquals(Arrays.asList(2, 3, 4), left);
    }

    @Test
    public void uninstallDropsTheAppsKeptNotificationsButAnUpdateKeepsThem() throws Exception {
        ContentValues row = new ContentValues();
        row.put("package_name", SHOP);
        row.put("post_time", 1L);
        app.getContentResolver().insert(JunkDataRepository.getContentUri(app), row);
        app.getContentResolver().insert(JunkDataRepository.getPrivateMessageUri(app), row);
        JunkDataRepository.removeJunk(SHOP);
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", SHOP, null));
        app.sendBroadcast(new Intent(removed).putExtra(Intent.EXTRA_REPLACING, true));
        idle(500);
        assertEquals(Arrays.asList(SHOP), JunkDataRepository.getNonJunkPackages());
        assertEquals(1, JunkDataRepository.getJunkNotificationCount(false));
        app.sendBroadcast(removed);
        until(() -> JunkDataRepository.getJunkNotificationCount(false) == 0
                && JunkDataRepository.getPrivateMessageCount(false) == 0);
        assertTrue(JunkDataRepository.getNonJunkPackages().isEmpty());
    }

    @Test
    public void flashlightButtonTurnsTheTorchOn() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        toggleBar().findViewById(R.id.aei).performClick();
        until(() -> FlashlightManager.getInstance().isOn());
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // The torch's 1x1 window belongs to the receiver thread: it is taken down there before
        // Robolectric resets the display under it.
        CountDownLatch gone = new CountDownLatch(1);
        new Handler(ReceiverThreadProvider.getThread().getLooper()).post(() -> {
            for (View window : new ArrayList<>(windows())) {
                ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(window);
            }
            gone.countDown();
        });
        assertTrue(gone.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void toggleButtonsOpenTheirFeatureOnlyWhileTheToggleIsOn() throws Exception {
        View bar = toggleBar();
        bar.findViewById(R.id.aee).performClick();
        Intent home = started();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("EXTRA_VALUE_MEMORY", home.getStringExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO"));
        AppSettingsPrefs.setNotificationToggleSwitch(app, false);
        // The switch-off may be handled on the app's worker thread: wait until the bar's receiver is gone.
        Object receiver = ReflectionHelpers.getField(NotificationToggleManager.getInstance(), "actionReceiver");
        until(() -> shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.broadcastReceiver == receiver));
        idle(1000);
        bar.findViewById(R.id.aeh).performClick();
        Thread.sleep(300);
        idle(1000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    @Config(application = DockWork.class)
    public void smartDockNotificationOffersTheAppsUsedAtThisHourAndOpensThem() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> shadowOf(nm).getNotification(803026) != null);
        View dock = shadowOf(nm).getNotification(803026).contentView.apply(app, null);
        List<String> shown = new ArrayList<>();
        for (int label : new int[]{R.id.b36, R.id.b37, R.id.b38, R.id.b39}) {
            shown.add(((TextView) dock.findViewById(label)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList(DockWork.LABELS)), new HashSet<>(shown));
        dock.findViewById(R.id.b31).performClick();
        assertEquals(DockWork.APPS[Arrays.asList(DockWork.LABELS).indexOf(shown.get(0))],
                started().getComponent().getPackageName());
    }

    @Test
    @Config(application = DockOneGoneWork.class)
    public void smartDockShowsNothingWithFewerThanFourUsableApps() throws Exception {
        // Predictions run in order on one thread: once this one is back, the start's one is too.
        AtomicBoolean done = new AtomicBoolean();
        SmartDockManager.getInstance().requestPrediction(1, System.currentTimeMillis(), 1, results -> done.set(true));
        until(done::get);
        idle(500);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(803026));
    }

    @Test
    @Config(application = ControlCenterWork.class)
    public void controlCenterHandleOpensThePanelWhoseWifiButtonSwitchesWifi() throws Exception {
        AppSettingsPrefs.setSystemShortcutCenterSwitch(app, true);
        idle(500);
        windows().get(0).performClick();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        boolean wasOn = wifi.isWifiEnabled();
        ControlPanelView panel = (ControlPanelView) windows().get(0);
        panel.findViewById(R.id.bei).performClick();
        assertEquals(!wasOn, wifi.isWifiEnabled());
    }

    @Test
    @Config(application = ControlCenterWork.class)
    public void closingThePanelBringsBackTheHandleWhichFollowsTheSwitch() throws Exception {
        AppSettingsPrefs.setSystemShortcutCenterSwitch(app, true);
        idle(500);
        windows().get(0).performClick();
        windows().get(0).findViewById(R.id.v1).performClick();
        assertEquals(1, windows().size());
        assertFalse(windows().get(0) instanceof ControlPanelView);
        AppSettingsPrefs.setSystemShortcutCenterSwitch(app, false);
        idle(500);
        assertTrue(windows().isEmpty());
    }

    @Test
    @Config(application = ControlCenterWork.class)
    public void panelCalculatorWhoseChosenAppIsGoneOpensThePicker() throws Exception {
        ChosenAppPrefs.CalculatorChoice gone = new ChosenAppPrefs.CalculatorChoice();
        gone.packageName = "com.example.calculator";
        gone.appName = "Calc";
        ChosenAppPrefs.saveCalculator(gone);
        AppSettingsPrefs.setSystemShortcutCenterSwitch(app, true);
        idle(500);
        windows().get(0).performClick();
        windows().get(0).findViewById(R.id.og).performClick();
        Intent picker = started();
        assertEquals(ModeSelectActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(2, picker.getIntExtra("EXTRA_KEY_ACTIVITY_MODE", 3));
    }

    @Test
    public void controlCenterSwitchSetsUpTheEdgeHandle() throws Exception {
        assertTrue(windows().isEmpty());
        // As the settings row turns it on in the main process.
        AppSettingsPrefs.setSystemShortcutCenterSwitch(app, true);
        idle(500);
        assertEquals(1, windows().size());
    }

    @Test
    public void controlCenterSettingsOpenTheCalculatorPickerWhichPicksTheTappedApp() throws Exception {
        install(app, "com.example.calculator", "Calc");
        Activity settings = open(new Intent(app, ModeSelectActivity.class));
        assertTrue(tap(row(settings, app.getString(R.string.i8))));
        Intent picker = started();
        assertEquals(2, picker.getIntExtra("EXTRA_KEY_ACTIVITY_MODE", 3));
        Activity calculators = open(picker);
        // A picker shows none of the Settings list's controls.
        assertFalse(calculators.findViewById(R.id.b6c).isShown());
        assertTrue(tap(row(calculators, "Calc")));
        idle(600);
        assertEquals("com.example.calculator", ChosenAppPrefs.loadCalculator().packageName);
    }

    /** The organizer's listener service as the system binds it, with notification access. */
    private NotificationOrganizerService listener() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationOrganizerService.class).flattenToString());
        return Robolectric.setupService(NotificationOrganizerService.class);
    }

    private Notification notification(String title, String text) {
        return new Notification.Builder(app, "c").setContentTitle(title).setContentText(text).build();
    }

    /** The toggle bar as the ongoing notification shows it. */
    private View toggleBar() {
        idle(500);
        return NotificationToggleManager.getInstance().getNotification().contentView.apply(app, null);
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static void install(Context context, String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", pkg, null)));
    }

    private Intent jump(String value) throws Exception {
        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)
                .putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", value)).setup();
        return started();
    }

    private Intent started() throws Exception {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private static Activity open(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        idle(500);
        return activity;
    }

    /** The list row that shows the text. */
    private static View row(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no " + text, view);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}

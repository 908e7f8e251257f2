package com.selrotor.booster;

import static com.selrotor.booster.GameTest.until;
import static com.selrotor.booster.StartTest.await;
import static com.selrotor.booster.StartTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import com.bridazo.test.module.onetapboost.OneTapBoostActivity;
import com.bridazo.test.module.wifi.wifiboost.detail.WifiBoostItemData;
import com.tormerio.device.clean.memory.HSAppMemory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

/**
 * The boosts that stop running apps, from the home jump to the done page: memory boost (job 3),
 * CPU cooler (job 4), battery saver (job 5) and Wi-Fi boost (job 17).
 */
@RunWith(RobolectricTestRunner.class)
public class BoostTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityManager am = (ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE);
    private int installed;

    @Test
    public void memoryBoostStopsTheRunningApp() throws Exception {
        runApps("com.example.game");
        jump("EXTRA_VALUE_MEMORY");
        open(await(is(MemoryBoostEntryActivity.class)));
        open(await(is(NormalBoostActivity.class)));
        await(done("MemoryBoost"));
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        assertTrue(MemoryBoostProvider.isMemoryCleanValidInCurrentSession());
    }

    @Test
    public void oneTapBoostStaysUntilItsBoostEnds() throws Exception {
        runApps("com.example.game");
        // The remote switch off: the boost runs on the one-tap screen itself.
        AdsTest.remoteConfig("{\"Application\":{\"Modules\":{\"OneTapBoost\":{\"IfintoMainPage\":false}}}}");
        try {
            Activity boost = Robolectric.buildActivity(OneTapBoostActivity.class).setup().get();
            assertFalse(boost.isFinishing());
            until(boost::isFinishing);
            assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        } finally {
            new AdsTest().restoreConfig();
        }
    }

    @Test
    public void batterySaverStopsTheRunningApp() throws Exception {
        runApps("com.example.music");
        jump("EXTRA_VALUE_BATTERY_SAVE");
        open(await(is(BatterySaverActivity.class)));
        Intent done = await(done("BatterySaver"));
        assertEquals("com.example.music", shadowOf(am).getBackgroundPackage());
        assertEquals(app.getString(R.string.battery_saver_stopped, 1), done.getStringExtra("EXTRA_KEY_LABEL_SUBTITLE"));
    }

    @Test
    public void batterySaverLeftDuringItsScanStopsNothing() throws Exception {
        runApps("com.example.music");
        ActivityController<BatterySaverActivity> saver = Robolectric.buildActivity(BatterySaverActivity.class).create().start().resume();
        // The user presses back while the scan ring still turns.
        saver.get().onBackPressed();
        saver.pause().stop().destroy();
        until(() -> !(Boolean) ReflectionHelpers.getField(AppMemoryManager.getInstance(), "scanning"));
        // The ring closes, and a stop it started has its time to run.
        StartTest.idle(10);
        Thread.sleep(200);
        StartTest.idle(1);
        assertNull(shadowOf(am).getBackgroundPackage());
        assertFalse(InterProcessPreferences.create(app, "optimizer_battery_saver").containsInterProcess("PREF_KEY_LAST_SAVE_TIME"));
    }

    @Test
    public void cpuCoolerStopsTheCheckedApp() throws Exception {
        runApps("com.example.maps", "com.example.mail");
        // The accessibility service on, as after its set-up: Cool goes straight to the app list.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/.BoosterAccessibilityService");
        jump("EXTRA_VALUE_CPU");
        open(await(is(CpuCoolerActivity.class)));
        open(await(is(CpuCoolerScanActivity.class)));
        Activity result = open(await(is(CpuScanResultActivity.class)));
        // The user unchecks one of the two.
        result.findViewById(R.id.b5y).performClick();
        result.findViewById(R.id.nv).performClick();
        Intent list = await(is(CpuAppListActivity.class));
        List<String> checked = list.getStringArrayListExtra("EXTRA_KEY_SELECTED_APP_LIST");
        assertEquals(1, checked.size());
        open(list);
        open(await(is(CpuCoolerAnimActivity.class)));
        await(done("CpuCooler"));
        assertEquals(checked.get(0), shadowOf(am).getBackgroundPackage());
        assertTrue(MemoryUsageEstimator.getInstance().isCooled());
        // The figure shown is estimated from the app stopped alone.
        assertEquals(new HashSet<>(checked), names(MemoryUsageEstimator.getInstance().getMemoryList()));
    }

    @Test
    public void cpuScanThatReportsWhileTheUserIsAwayGoesOnOnReturn() throws Exception {
        runApps("com.example.maps");
        ActivityController<CpuCoolerScanActivity> scan = Robolectric.buildActivity(CpuCoolerScanActivity.class).setup();
        // The user leaves before the scan reports.
        scan.pause().stop();
        List<?> found = ReflectionHelpers.getField(scan.get(), "packageNames");
        until(() -> !found.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        scan.start().resume();
        await(is(CpuScanResultActivity.class));
    }

    @Test
    public void scanListsOnlyAppsThatMayBeStopped() {
        install("com.example.bg", 0, Intent.CATEGORY_LAUNCHER);
        install("com.example.front", 0, Intent.CATEGORY_LAUNCHER);
        install("com.example.idle", 0, Intent.CATEGORY_LAUNCHER);
        install("com.example.sys", ApplicationInfo.FLAG_SYSTEM, Intent.CATEGORY_LAUNCHER);
        install("com.example.home", 0, Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_HOME);
        int cached = RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Arrays.asList(process("com.example.bg", cached), process("com.example.sys", cached),
                process("com.example.home", cached), process("com.example.front", RunningAppProcessInfo.IMPORTANCE_FOREGROUND)));
        AppMemoryManager manager = AppMemoryManager.getInstance();

        assertEquals(Collections.singleton("com.example.bg"), names(manager.scanApps(AppUsageQuery.getScanFilter(false))));
        // The CPU cooler's scan takes the system apps too.
        assertEquals(new HashSet<>(Arrays.asList("com.example.bg", "com.example.sys")),
                names(manager.scanApps(AppUsageQuery.getScanFilter(true))));
        // This app is never stopped.
        List<HSAppMemory> stopped = new ArrayList<>();
        manager.stopApps(Arrays.asList(new HSAppMemory("com.example.bg"), new HSAppMemory(app.getPackageName())), stopped);
        assertEquals(Collections.singleton("com.example.bg"), names(stopped));
        assertEquals("com.example.bg", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void withNothingRunningTheBoostsStopNothing() throws Exception {
        jump("EXTRA_VALUE_MEMORY");
        open(await(is(MemoryBoostEntryActivity.class)));
        open(await(is(NormalBoostActivity.class)));
        await(done("MemoryBoost"));
        jump("EXTRA_VALUE_BATTERY_SAVE");
        open(await(is(BatterySaverActivity.class)));
        Intent done = await(done("BatterySaver"));
        assertEquals(app.getString(R.string.battery_saver_nothing), done.getStringExtra("EXTRA_KEY_LABEL_SUBTITLE"));
        assertNull(shadowOf(am).getBackgroundPackage());
    }

    @Test
    @Config(shadows = HostDevice.Memory.class)
    public void memoryReminderTitleNamesTheMemoryInUse() throws Exception {
        install("com.example.game", 0, Intent.CATEGORY_LAUNCHER);
        install("com.example.video", 0, Intent.CATEGORY_LAUNCHER);
        // Together past 2 GB.
        shadowOf(am).setProcesses(Arrays.asList(
                HostDevice.useMemory(process("com.example.game", RunningAppProcessInfo.IMPORTANCE_CACHED), 300),
                HostDevice.useMemory(process("com.example.video", RunningAppProcessInfo.IMPORTANCE_CACHED), 2048)));
        ExternalMemoryContent reminder = new ExternalMemoryContent();
        Boolean[] valid = new Boolean[1];
        reminder.checkValidity(result -> valid[0] = result);
        until(() -> valid[0] != null);
        assertTrue(valid[0]);
        reminder.onUserPresent();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        View shown = shadowOf(nm).getNotification(803019).contentView.apply(app, null);
        assertEquals("2.29GB of memory used", ((TextView) shown.findViewById(R.id.xs)).getText().toString());
    }

    @Test
    public void aRecentBoostIsNotRunAgain() throws Exception {
        runApps("com.example.game");
        jump("EXTRA_VALUE_MEMORY");
        MemoryBoostProvider.setMemoryCleanValidInCurrentSession(true);
        open(await(is(MemoryBoostEntryActivity.class)));
        Intent done = await(is(NormalBoostActivity.class).or(done("MemoryBoost")));
        assertEquals(app.getString(R.string.memory_boost_already_optimized), done.getStringExtra("EXTRA_KEY_LABEL_SUBTITLE"));
        CpuCoolerPrefs.setLastCoolTime(System.currentTimeMillis());
        jump("EXTRA_VALUE_CPU");
        open(await(is(CpuCoolerActivity.class)));
        Intent next = await(is(CpuCoolerScanActivity.class).or(is(CpuCoolerResultActivity.class)));
        assertEquals(CpuCoolerResultActivity.class.getName(), next.getComponent().getClassName());
        open(next);
        await(done("CpuCooler"));
        assertNull(shadowOf(am).getBackgroundPackage());
    }

    @Test
    @Config(shadows = CountingTrafficStats.class)
    public void wifiBoostStopsTheAppUsingTheNetwork() throws Exception {
        runApps("com.example.video", "com.example.notes");
        CountingTrafficStats.uid = app.getPackageManager().getApplicationInfo("com.example.video", 0).uid;
        // Drops a start point another test may have left in the singleton.
        ReflectionHelpers.setField(TrafficMonitor.getInstance(), "packagesByUid", null);
        jump("EXTRA_VALUE_WIFI_BOOST");
        Intent start = await(is(WifiBoostActivity2.class));
        ActivityController<WifiBoostActivity2> scan = Robolectric.buildActivity(WifiBoostActivity2.class, start).create();
        // The connection check pings through /system/bin/ping, which the test host lacks: the
        // check answers "connected" here in its place.
        NetworkConnectivityChecker checker = ReflectionHelpers.getField(scan.get(), "connectionChecker");
        NetworkConnectivityChecker.ConnectivityCallback connected = ReflectionHelpers.getField(checker, "listener");
        checker.setListener(null);
        scan.start().postCreate(null).resume().visible();
        connected.onResult(true);
        Intent found = await(is(WifiBoostActivity.class));
        // Only the app that used the network is offered.
        List<WifiBoostItemData> items = found.getParcelableArrayListExtra("EXTRA_WIFI_BOOST_ITEM_DATA_LIST");
        assertEquals("com.example.video", items.get(0).getMemory().getPackageName());
        assertEquals(1, items.size());
        Activity list = open(found);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.findViewById(R.id.m2).performClick();
        await(done("WifiBoost"));
        // The stop runs alongside the done page's animation, not before it.
        until(() -> "com.example.video".equals(shadowOf(am).getBackgroundPackage()));
    }

    /** Per-uid traffic counters, which Robolectric leaves unsupported: one app keeps receiving. */
    @Implements(TrafficStats.class)
    public static class CountingTrafficStats extends ShadowTrafficStats {
        static int uid;
        static long received;

        @Implementation
        protected static synchronized long getUidRxBytes(int of) {
            return of == uid ? received += 4096 : -1;
        }
    }

    /** Installs launchable apps, each with a cached process in the background. */
    private void runApps(String... packages) {
        List<RunningAppProcessInfo> processes = new ArrayList<>();
        for (String pkg : packages) {
            install(pkg, 0, Intent.CATEGORY_LAUNCHER);
            processes.add(process(pkg, RunningAppProcessInfo.IMPORTANCE_CACHED));
        }
        shadowOf(am).setProcesses(processes);
    }

    /** An app that may use the network, whose main activity is in the categories. */
    private void install(String pkg, int flags, String... categories) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.requestedPermissions = new String[]{Manifest.permission.INTERNET};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        info.applicationInfo.uid = 10100 + installed++;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        for (String category : categories) {
            filter.addCategory(category);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private static RunningAppProcessInfo process(String pkg, int importance) {
        RunningAppProcessInfo process = new RunningAppProcessInfo(pkg, 0, new String[]{pkg});
        process.importance = importance;
        return process;
    }

    private static Set<String> names(List<HSAppMemory> apps) {
        Set<String> names = new HashSet<>();
        for (HSAppMemory app : apps) {
            names.add(app.getPackageName());
        }
        return names;
    }

    private void jump(String value) {
        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)
                .putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", value)).setup();
    }

    private static Predicate<Intent> is(Class<?> type) {
        return i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName());
    }

    private static Predicate<Intent> done(String module) {
        return i -> module.equals(i.getStringExtra("EXTRA_KEY_MODULE_NAME"));
    }
}

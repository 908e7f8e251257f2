package com.selrotor.booster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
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
import android.os.PowerManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Who steals my data (job 25): the apps that spent mobile data in the background, and stopping them. */
@RunWith(RobolectricTestRunner.class)
public class DataMonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Installs a launchable app that spent the bytes on mobile data, in the background or not. */
    private void spent(String pkg, long bytes, boolean background) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        UsageDatabase.getInstance().addMobileUsage(pkg, bytes, background);
    }

    /** Opens the page from the home jump and waits for its list. */
    private Activity openThieves() throws Exception {
        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)
                .putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_DATA_THIEVES")).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WhoStealDataDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(WhoStealDataDetailActivity.class, next).setup().get();
        for (int i = 0; i < 300 && ((TextView) page.findViewById(R.id.who_steal_summary)).length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return page;
    }

    @Test
    public void typedLimitShowsAsTyped() throws Exception {
        Activity intro = Robolectric.buildActivity(DataMonitorIntroActivity.class).setup().get();
        ((TextView) intro.findViewById(R.id.data_monitor_limit)).setText("500");
        intro.findViewById(R.id.data_monitor_start).performClick();
        TextView used = StartTest.open(StartTest.next(DataMonitorActivity.class)).findViewById(R.id.data_monitor_used);
        GameTest.until(() -> used.length() > 0);
        assertTrue(used.getText().toString(), used.getText().toString().contains(" 500 MB "));
    }

    @Test
    @Config(application = HostApplication.Work.class, shadows = AppTraffic.class)
    public void backgroundMobileDataRaisesTheNoticeThatOpensTheThieves() throws Exception {
        // On mobile data (Robolectric's network), the :work process started the monitor.
        spent("com.thief.app", 0, false);
        int uid = app.getPackageManager().getApplicationInfo("com.thief.app", 0).uid;
        AppTraffic.bytes.put(uid, 0L);
        // The monitor reads the counters each time the user unlocks or locks the device: the
        // first reading is the app's start point, the last one finds what it spent while locked.
        screen(true, 1);
        screen(false, 2);
        AppTraffic.bytes.put(uid, 500_000L);
        screen(true, 3);
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        GameTest.until(() -> shadowOf(notices).getNotification(803035) != null);

        Intent tap = shadowOf(shadowOf(notices).getNotification(803035).contentIntent).getSavedIntent();
        Robolectric.buildActivity(HomeActivity.class, tap).setup();
        Activity page = StartTest.open(StartTest.next(WhoStealDataDetailActivity.class));
        GameTest.until(() -> ((LinearLayout) page.findViewById(R.id.who_steal_list)).getChildCount() == 1);
    }

    /** Locks (the screen goes off) or unlocks the device, and waits for the monitor's reading. */
    private void screen(boolean on, int reading) throws Exception {
        // The device-wide mobile counter tells each reading apart.
        ShadowTrafficStats.setMobileRxBytes(reading);
        ShadowTrafficStats.setMobileTxBytes(0);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
        app.sendBroadcast(new Intent(on ? Intent.ACTION_USER_PRESENT : Intent.ACTION_SCREEN_OFF));
        GameTest.until(() -> Long.valueOf(reading).equals(UsageDatabase.getInstance().getTrafficSnapshot().get(Integer.MIN_VALUE))
                && ReflectionHelpers.getField(MobileUsageMonitor.getInstance(), "usageFetcher") == null);
    }

    /** The per-app traffic counters, which Robolectric leaves unsupported. */
    @Implements(TrafficStats.class)
    public static class AppTraffic extends ShadowTrafficStats {
        static final Map<Integer, Long> bytes = new HashMap<>();

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return bytes.containsKey(uid) ? bytes.get(uid) : TrafficStats.UNSUPPORTED;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return bytes.containsKey(uid) ? 0 : TrafficStats.UNSUPPORTED;
        }
    }

    @Test
    public void stopsAppsThatSpentDataInBackground() throws Exception {
        spent("com.thief.app", 5_000_000, true);
        Activity page = openThieves();
        assertEquals(1, ((LinearLayout) page.findViewById(R.id.who_steal_list)).getChildCount());
        page.findViewById(R.id.who_steal_stop).performClick();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals("com.thief.app", shadowOf(am).getBackgroundPackage());
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void leavesOutTrustedAndForegroundUse() throws Exception {
        spent("com.a.app", 3_000_000, true);
        spent("com.b.app", 2_000_000, false);
        spent("com.c.app", 1_000_000, true);
        TrustedAppStore.addTrustedApp("com.c.app");
        LinearLayout list = openThieves().findViewById(R.id.who_steal_list);
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).findViewById(R.id.who_steal_trust).performClick();
        assertEquals(0, list.getChildCount());
        assertTrue(TrustedAppStore.getTrustedApps().contains("com.a.app"));
    }
}

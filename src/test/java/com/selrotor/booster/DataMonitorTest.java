package com.selrotor.booster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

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

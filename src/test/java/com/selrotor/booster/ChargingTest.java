package com.selrotor.booster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import com.bridazo.test.module.smartlocker.locker.LockerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Charging report and smart locker (jobs 21, 22), started in the :work process. The report
 * manager and the unlock placement are instrumented so that they read Robolectric's clock: a
 * charging session lasts as long as the test idles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChargingTest.FreshWork.class, instrumentedPackages = {
        "com.selrotor.booster.ChargingReportManager", "com.selrotor.booster.UserPresentPlacement"})
public class ChargingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A new :work process: the battery, charging report and unlock singletons an earlier test
     * left in this JVM are replaced, so they follow this test's device.
     */
    public static class FreshWork extends HostApplication.Work {
        @Override
        public void onCreate() {
            ReflectionHelpers.setStaticField(BatteryMonitor.class, "instance", null);
            ReflectionHelpers.setStaticField(ChargingReportManager.SingletonHolder.class, "INSTANCE",
                    ReflectionHelpers.callConstructor(ChargingReportManager.class));
            ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClassLoader(),
                    "com.selrotor.booster.UserPresentPlacement$Holder"), "INSTANCE",
                    ReflectionHelpers.callConstructor(UserPresentPlacement.class));
            ReflectionHelpers.setStaticField(GdprHelper.class, "initialized", false);
            super.onCreate();
        }
    }

    /** Start-up work still queued on the app's worker thread runs while this test's process is up. */
    @After
    public void settle() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        CommonWorkerHandler.post(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    @Test
    public void longChargeIsReportedOnUnlock() throws Exception {
        open(new Intent(app, ProtectionSettingsActivity.class)).findViewById(R.id.atx).performClick();
        battery(BatteryManager.BATTERY_PLUGGED_AC, 40);
        idle(Duration.ofMinutes(61));
        battery(BatteryManager.BATTERY_PLUGGED_AC, 80);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        open(started(ChargingReportLauncherActivity.class));
        Activity report = open(started(ChargingReportActivity.class));
        assertEquals("40%", ((TextView) report.findViewById(R.id.qt)).getText().toString());
    }

    @Test
    public void noReportForAShortChargeNorTwiceWithinHalfAnHour() throws Exception {
        open(new Intent(app, ProtectionSettingsActivity.class)).findViewById(R.id.atx).performClick();
        // An hour off the charger first: unlock reminders keep an hour from the app's start.
        idle(Duration.ofMinutes(61));
        battery(BatteryManager.BATTERY_PLUGGED_AC, 40);
        idle(Duration.ofMinutes(4));
        unlock();
        assertNull(shadowOf(app).getNextStartedActivity());
        idle(Duration.ofMinutes(2));
        unlock();
        assertEquals(ChargingReportLauncherActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        idle(Duration.ofMinutes(20));
        unlock();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void chargingScreenShowsWhenTheScreenGoesOffOnTheCharger() throws Exception {
        AppSettingsPrefs.setSmartChargingSwitch(app, true, 0);
        battery(BatteryManager.BATTERY_PLUGGED_USB, 57);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Activity locker = open(started(LockerActivity.class));
        assertEquals("57%", ((TextView) locker.findViewById(R.id.locker_level)).getText().toString());
    }

    @Test
    public void chargingScreenNeedsTheChargerAndGoesWhenItIsPulled() throws Exception {
        AppSettingsPrefs.setSmartChargingSwitch(app, true, 0);
        battery(0, 57);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedActivity());
        battery(BatteryManager.BATTERY_PLUGGED_USB, 57);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Activity locker = open(started(LockerActivity.class));
        battery(0, 57);
        assertTrue(locker.isFinishing());
    }

    private void battery(int plugged, int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged == 0 ? BatteryManager.BATTERY_STATUS_DISCHARGING
                        : BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        idle(Duration.ofMillis(100));
    }

    private void unlock() {
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle(Duration.ofSeconds(1));
    }

    /** Idles until the next started activity, which must be of the type. */
    private Intent started(Class<?> type) throws Exception {
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            idle(Duration.ofMillis(100));
            Thread.sleep(10);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Activity open(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        idle(Duration.ofMillis(500));
        return activity;
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}

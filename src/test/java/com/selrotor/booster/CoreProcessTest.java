package com.selrotor.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.PersistableBundle;

import com.selrotor.booster.stubserver.StubServer;
import com.tormerio.device.permanent.GuardJobService;
import com.tormerio.device.permanent.PermanentService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The core of the main process from the app's start, against the stubs/ server: remote config
 * read from the config service, sessions following the activities and logged in the event store,
 * crash reports posted to the DSN endpoint, and the keep-alive job bringing PermanentService to
 * the foreground.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreProcessTest {
    private static StubServer stub;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startStub() throws Exception {
        stub = StubServer.start();
    }

    @Test
    public void sessionStartReadsRemoteConfigFromTheConfigService() {
        freshSessions();
        Robolectric.buildActivity(HomeActivity.class).setup();
        final List<String> urls = Arrays.asList(stub.baseUrl() + "/speedtest?size=2097152", stub.baseUrl() + "/speedtest?size=4194304");
        final File cache = new File(app.getFilesDir(), "remote_config.json");
        assertTrue(await(20, () -> urls.equals(RemoteConfig.getStringList("Application", "Modules", "WiFiSpeedTest"))
                && read(cache).contains(stub.baseUrl() + "/wallpaper/forest.jpg")));
    }

    @Test
    public void failedFetchKeepsTheValuesInUse() {
        // refresh() does nothing while a fetch runs, so it is asked again until the values came.
        assertTrue(await(20, () -> {
            RemoteConfig.refresh();
            return RemoteConfig.getStringList("Application", "Modules", "WiFiSpeedTest").size() == 2;
        }));
        assertTrue(await(20, CoreProcessTest::fetchIdle));
        String url = System.getProperty(StubServer.PROP_CONFIG_URL);
        System.setProperty(StubServer.PROP_CONFIG_URL, "http://127.0.0.1:9");
        try {
            RemoteConfig.refresh();
            assertTrue(await(20, CoreProcessTest::fetchIdle));
        } finally {
            System.setProperty(StubServer.PROP_CONFIG_URL, url);
        }
        assertEquals(2, RemoteConfig.getStringList("Application", "Modules", "WiFiSpeedTest").size());
    }

    @Test
    public void sessionFollowsTheActivityAndIsLogged() {
        freshSessions();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        int id = broadcasts("hs.app.session.SESSION_START").get(0).getIntExtra("hs.app.session.SESSION_ID", 0);
        assertTrue(id > 0);
        assertTrue(await(10, () -> storedEvents("appSessionStart") == 1));

        home.pause().stop();
        idle(9000);
        assertTrue(broadcasts("hs.app.session.SESSION_END").isEmpty());
        idle(2000);
        assertEquals(id, broadcasts("hs.app.session.SESSION_END").get(0).getIntExtra("hs.app.session.SESSION_ID", 0));
    }

    @Test
    public void sessionLastsUntilTheLastActivityStopsAndSurvivesAQuickReturn() {
        freshSessions();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ActivityController<HomeActivity> other = Robolectric.buildActivity(HomeActivity.class).setup();
        home.pause().stop();
        idle(11000);
        assertTrue(broadcasts("hs.app.session.SESSION_END").isEmpty());

        other.pause().stop();
        idle(5000);
        other.restart().resume();
        other.pause().stop();
        idle(9000);
        assertTrue(broadcasts("hs.app.session.SESSION_END").isEmpty());
        assertEquals(1, broadcasts("hs.app.session.SESSION_START").size());
        idle(2000);
        assertEquals(1, broadcasts("hs.app.session.SESSION_END").size());
    }

    @Test
    public void ignorableWorkerCrashIsReportedAndOthersArePassedOn() throws Exception {
        // Consent installs the guard and points the reporter at the DSN once per process; this
        // test's app may not be the first in the JVM, so the reporter is pointed here as well.
        assertTrue(await(10, () -> ReflectionHelpers.getStaticField(CrashGuard.class, "previousHandler") != null));
        CrashReporter.init(System.getProperty(StubServer.PROP_CRASH_DSN), new ReporterContext(app));
        int before = stub.crashReports().size();

        crashWorker(new IllegalStateException("plain bug"));
        crashWorker(new TimeoutException("timed out after 10 seconds: com.google.android.gms.ads.internal.webview.X.finalize()"));
        // Reports go out one at a time in order, so a report of the plain bug would come first.
        assertTrue(await(10, () -> stub.crashReports().size() > before));
        List<String> reports = stub.crashReports().subList(before, stub.crashReports().size());
        assertEquals(1, reports.size());
        assertTrue(reports.get(0).contains("\"java.util.concurrent.TimeoutException\""));
        assertFalse(reports.get(0).contains("plain bug"));
    }

    @Test
    public void keepAliveJobPutsPermanentServiceInTheForeground() throws Exception {
        // The app's start schedules the guard job on the keep-alive worker thread.
        shadowOf(PermanentStarter.workerHandler.getLooper()).idle();
        JobInfo job = latestJob();
        assertEquals(GuardJobService.class.getName(), job.getService().getClassName());
        assertEquals(1, job.getExtras().getInt("JOB_TASK_TYPE"));
        assertEquals(15 * 60 * 1000, job.getMinLatencyMillis());

        // The binding is kept per process and may still hold an earlier test's service. The
        // service starts with the notification switched off, so only the job's keep-alive call
        // can bring it to the foreground.
        ReflectionHelpers.setField(PermanentServiceBinder.getInstance(), "connection", null);
        ReflectionHelpers.setField(PermanentServiceBinder.getInstance(), "remote", null);
        AppSettingsPrefs.setNotificationToggleSwitch(app, false);
        PermanentService service = Robolectric.buildService(PermanentService.class).create().get();
        assertNull(shadowOf(service).getLastForegroundNotification());
        AppSettingsPrefs.setNotificationToggleSwitch(app, true);
        Intent bind = new Intent(app, PermanentService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));

        Robolectric.buildService(GuardJobService.class).create().get().onStartJob(jobParameters(job.getExtras()));
        idle(100);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(NotificationToggleManager.getInstance().getNotificationId(), shadowOf(service).getLastForegroundNotificationId());
        assertEquals(job.getId() + 1, latestJob().getId());
    }

    /**
     * Robolectric keeps the app's static state from test to test, while each start of a process
     * on a device begins with none: the session framework and the event store are bound to this
     * test's app with the empty in-memory session state of a new process.
     */
    private void freshSessions() {
        ReflectionHelpers.setStaticField(HyperStore.class, "memoryStore", null);
        ReflectionHelpers.setField(AutopilotManager2.getInstance(), "eventDb", null);
        SessionManager2 sessions = SessionManager2.getInstance();
        if (ReflectionHelpers.getField(sessions, "context") != app) {
            ReflectionHelpers.setField(sessions, "initialized", false);
            ReflectionHelpers.setField(sessions, "settings", null);
            sessions.init(app);
        }
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    private static boolean fetchIdle() {
        return !(Boolean) ReflectionHelpers.getStaticField(RemoteConfig.class, "fetching");
    }

    private int storedEvents(String name) {
        try (Cursor cursor = new EventDbHelper(app).getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM TABLE_EVENTS WHERE EVENT_JSON LIKE ?", new String[]{"%\"name\":\"" + name + "\"%"})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /** The newest job the keep-alive scheduled (job ids only grow within a process). */
    private static JobInfo latestJob() {
        JobInfo latest = null;
        if (PermanentStarter.jobScheduler != null) {
            for (JobInfo job : PermanentStarter.jobScheduler.getAllPendingJobs()) {
                latest = latest == null || job.getId() > latest.getId() ? job : latest;
            }
        }
        return latest;
    }

    /** JobParameters has no public constructor: the system's one, with only the extras set. */
    private static JobParameters jobParameters(PersistableBundle extras) throws Exception {
        Constructor<?> longest = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            longest = longest == null || c.getParameterCount() > longest.getParameterCount() ? c : longest;
        }
        Class<?>[] types = longest.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = types[i] == PersistableBundle.class ? extras : types[i].isPrimitive() ? Array.get(Array.newInstance(types[i], 1), 0) : null;
        }
        longest.setAccessible(true);
        return (JobParameters) longest.newInstance(args);
    }

    private static void crashWorker(final Throwable error) throws InterruptedException {
        Thread worker = new Thread(() -> CoreProcessTest.<RuntimeException>sneakyThrow(error));
        worker.start();
        worker.join();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable error) throws T {
        throw (T) error;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper while background threads work, until done or the time is up. */
    private static boolean await(int seconds, BooleanSupplier done) {
        for (int i = 0; i < seconds * 10; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            idle(100);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return done.getAsBoolean();
    }
}

package com.selrotor.booster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.KeyguardManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the device's state around the app under the start command: files on shared
 * storage and the media provider that indexes them, the antivirus database's entries, apps
 * installed or brought to the front, the memory of running processes, the battery, the screen and
 * the mobile network. Each method does what the device (or its user) does; the app's own code
 * reacts as it would there.
 */
public final class HostDevice {
    private static boolean charging;
    /** The screen that the screen going off stopped. */
    private static Activity stopped;
    /** When the device's clock (elapsed time) first saw each scheduled job. */
    private static final Map<Integer, Long> jobSeen = new HashMap<>();

    private HostDevice() {
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Puts a file of the given size (bytes, or with K/M) at the path under shared storage, as
     * another app or a download does, and lists it in the media provider as its scanner does.
     * "SIZE:PKG" makes it an APK holding that package.
     */
    static File putFile(String path, String given) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        String size = given.split(":")[0];
        if (given.contains(":")) {
            PackageInfo archive = new PackageInfo();
            archive.packageName = given.split(":")[1];
            archive.applicationInfo = new ApplicationInfo();
            archive.applicationInfo.packageName = archive.packageName;
            shadowOf(app().getPackageManager()).setPackageArchiveInfo(file.getPath(), archive);
        }
        String number = size.replaceAll("[^0-9]", "");
        long bytes = Long.parseLong(number) * (size.toUpperCase(Locale.US).endsWith("M") ? 1 << 20
                : size.toUpperCase(Locale.US).endsWith("K") ? 1 << 10 : 1);
        media().paths.add(fill(file, bytes).getPath());
        return file;
    }

    /** Makes the file that long, as what is written to it would. */
    private static File fill(File file, long bytes) {
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file;
    }

    /** The device's media provider with its scanner, installed on first use. */
    static Media media() {
        // The provider holds the app's base context; a new session has a new application.
        if (Media.installed == null || Media.installed.getContext().getApplicationContext() != app()) {
            Media.installed = Robolectric.setupContentProvider(Media.class, "media");
            IntentFilter scan = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scan.addDataScheme("file");
            // The scanner that a scan ask reaches: it lists the file again, or drops a gone one.
            app().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String path = intent.getData().getPath();
                    media().paths.remove(path);
                    if (new File(path).exists()) {
                        media().paths.add(path);
                    }
                }
            }, scan, Context.RECEIVER_EXPORTED);
        }
        return Media.installed;
    }

    /**
     * Adds a line to the AVL engine's database (files/avl/signatures.txt): a package name or an
     * APK's MD5, then the threat's name, as a database update would bring it.
     */
    static void addThreat(String entry, String name) throws IOException {
        File folder = new File(app().getFilesDir(), "avl");
        folder.mkdirs();
        try (FileWriter out = new FileWriter(new File(folder, "signatures.txt"), true)) {
            out.write(entry + " " + name + "\n");
        }
    }

    /** Gives a running app's process a pid and the memory it takes (PSS, in MB). */
    static RunningAppProcessInfo useMemory(RunningAppProcessInfo process, int megabytes) {
        process.pid = 2000 + Memory.pss.size();
        Memory.pss.put(process.pid, megabytes * 1024);
        Memory.update();
        return process;
    }

    /**
     * Installs an app with a launcher screen and an icon, as an installer does, and gives it what
     * the system gives an installed package: its APK (of a size of its own, 8 to 39 MB), a
     * version and the install time.
     */
    static void installLaunchable(PackageInfo info) {
        File apk = RuntimeEnvironment.getTempDirectory().createIfNotExists("app")
                .resolve(info.packageName + "-1/base.apk").toFile();
        info.applicationInfo.sourceDir = fill(apk, (8 + Math.floorMod(info.packageName.hashCode(), 32)) << 20).getPath();
        info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
        info.versionName = "1.0";
        info.firstInstallTime = System.currentTimeMillis();
        info.lastUpdateTime = info.firstInstallTime;
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        packages.installPackage(info);
        ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
        packages.setApplicationIcon(info.packageName, new ColorDrawable(0xff3f7fbf));
    }

    /**
     * Installs a launchable app while the app runs ("PKG:game" a game), and the system tells of
     * it (PACKAGE_ADDED).
     */
    static void install(String given) {
        String pkg = given.split(":")[0];
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.category = given.endsWith(":game") ? ApplicationInfo.CATEGORY_GAME : ApplicationInfo.CATEGORY_UNDEFINED;
        info.applicationInfo.uid = 10500 + app().getPackageManager().getInstalledPackages(0).size();
        installLaunchable(info);
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg))
                .putExtra(Intent.EXTRA_UID, info.applicationInfo.uid));
    }

    /**
     * The system's uninstall screen, asked for by ACTION_DELETE: the user taps OK there, the app
     * goes (PACKAGE_REMOVED) and the asking screen comes back. False for any other ask.
     */
    static boolean uninstallScreen(Activity asking, Intent asked) {
        if (!Intent.ACTION_DELETE.equals(asked.getAction()) || asked.getData() == null) {
            return false;
        }
        String pkg = asked.getData().getSchemeSpecificPart();
        System.out.println("== uninstall " + pkg + ": OK");
        Instrumentation screens = InstrumentationRegistry.getInstrumentation();
        screens.callActivityOnPause(asking);
        shadowOf(app().getPackageManager()).deletePackage(pkg);
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
        screens.callActivityOnResume(asking);
        return true;
    }

    /** A service that the app started runs in its process, as getRunningServices lists it. */
    static void serviceStarted(ComponentName service) throws PackageManager.NameNotFoundException {
        ActivityManager activities = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>(activities.getRunningServices(Integer.MAX_VALUE));
        for (ActivityManager.RunningServiceInfo info : running) {
            if (info.service.equals(service)) {
                return;
            }
        }
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = service;
        info.started = true;
        info.pid = android.os.Process.myPid();
        info.uid = android.os.Process.myUid();
        info.process = app().getPackageManager().getServiceInfo(service, 0).processName;
        running.add(info);
        shadowOf(activities).setServices(running);
    }

    /**
     * Usage access for the app (an app op, not a permission the app can ask for): MODE_DEFAULT
     * as the device has it until the user turns it on in its settings screen (MODE_ALLOWED).
     */
    static void usageAccess(int mode) {
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, app().getApplicationInfo().uid, app().getPackageName(), mode);
    }

    /** Brings an installed app to the front, as the usage stats report it. */
    static void toFront(String pkg) {
        UsageStatsManager usage = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    /**
     * The battery's state as the sticky ACTION_BATTERY_CHANGED gives it: level in percent,
     * temperature in degrees Celsius, charger "ac", "usb" or "no".
     */
    static void battery(String level, String celsius, String charger) {
        int plugged = charger.equals("ac") ? BatteryManager.BATTERY_PLUGGED_AC
                : charger.equals("usb") ? BatteryManager.BATTERY_PLUGGED_USB : 0;
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(level))
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, Math.round(Float.parseFloat(celsius) * 10))
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged == 0 ? BatteryManager.BATTERY_STATUS_DISCHARGING
                        : Integer.parseInt(level) >= 100 ? BatteryManager.BATTERY_STATUS_FULL : BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_PRESENT, true);
        app().sendStickyBroadcast(battery);
        // Plugging or unplugging the charger is told once more on its own.
        if ((plugged != 0) != charging) {
            charging = plugged != 0;
            app().sendBroadcast(new Intent(charging ? Intent.ACTION_POWER_CONNECTED : Intent.ACTION_POWER_DISCONNECTED));
        }
    }

    /**
     * The user turns the screen "off", "on" (still locked) or "unlock"s it; the shown screen
     * stops while the screen is off and comes back on unlock.
     */
    static void screen(Activity shown, String state) {
        Instrumentation screens = InstrumentationRegistry.getInstrumentation();
        if (state.equals("off") && stopped == null) {
            stopped = shown;
            screens.callActivityOnPause(shown);
            screens.callActivityOnStop(shown);
        } else if (state.equals("unlock") && stopped != null) {
            // A screen started meanwhile (shown over the lock) is running already.
            if (stopped == shown) {
                screens.callActivityOnRestart(shown);
                screens.callActivityOnStart(shown);
                screens.callActivityOnResume(shown);
            }
            stopped = null;
        }
        PowerManager power = (PowerManager) app().getSystemService(Context.POWER_SERVICE);
        KeyguardManager keyguard = (KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(power).setIsInteractive(!state.equals("off"));
        shadowOf(keyguard).setKeyguardLocked(!state.equals("unlock"));
        shadowOf(keyguard).setIsDeviceLocked(!state.equals("unlock"));
        app().sendBroadcast(new Intent(state.equals("off") ? Intent.ACTION_SCREEN_OFF
                : state.equals("on") ? Intent.ACTION_SCREEN_ON : Intent.ACTION_USER_PRESENT));
    }

    /**
     * Time passing: the device's clock runs on, a minute at a time; the app's timers and alarms
     * come due on it, and so do the scheduled jobs, which the system then runs (one whose latency
     * or period has passed since it was first seen, on the charger and with the screen off if it
     * asks for them).
     */
    static void pass(int minutes) throws Exception {
        JobScheduler jobs = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        PowerManager power = (PowerManager) app().getSystemService(Context.POWER_SERVICE);
        for (int minute = 0; minute < minutes; minute++) {
            for (JobInfo job : jobs.getAllPendingJobs()) {
                jobSeen.putIfAbsent(job.getId(), SystemClock.elapsedRealtime());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            // The app's background threads catch up with the clock.
            Thread.sleep(100);
            for (JobInfo job : jobs.getAllPendingJobs()) {
                long due = jobSeen.get(job.getId()) + (job.isPeriodic() ? job.getIntervalMillis() : job.getMinLatencyMillis());
                if (due > SystemClock.elapsedRealtime() || job.isRequireCharging() && !charging
                        || job.isRequireDeviceIdle() && power.isInteractive()) {
                    continue;
                }
                System.out.println("== job " + job.getService().getClassName() + " runs");
                jobSeen.remove(job.getId());
                if (!job.isPeriodic()) {
                    jobs.cancel(job.getId());
                }
                JobService service = Robolectric.buildService(Class.forName(job.getService().getClassName())
                        .asSubclass(JobService.class)).create().get();
                service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(),
                        null, 0, false, false, false, null, null, null));
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** The device on mobile data, Wi-Fi off. */
    static void mobileData() {
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        network.setActiveNetworkInfo(mobile);
    }

    /**
     * The device's parts that the app switches: a back camera with a flash (the printout tells
     * when its torch changes, as the light shows it) and a Bluetooth adapter, off.
     */
    static void hardware() {
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics lens = Shadow.extract(back);
        lens.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        lens.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameras = (CameraManager) app().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", back);
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String camera, boolean on) {
                System.out.println("== torch " + (on ? "on" : "off"));
            }
        }, new Handler(Looper.getMainLooper()));
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
    }

    /**
     * The device joins a Wi-Fi network (leaving mobile data), and the system tells of it as it
     * does: the sticky NETWORK_STATE_CHANGED, then the connectivity change.
     */
    static void wifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        network.setActiveNetworkInfo(wifi);
        app().sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
    }

    /**
     * The device's memory, which Robolectric leaves empty: the PSS given to each pid with
     * useMemory (getProcessMemoryInfo), half of the RAM in use by the system besides them, and a
     * killed app's processes gone with their memory freed.
     */
    @Implements(ActivityManager.class)
    public static class Memory extends ShadowActivityManager {
        static final Map<Integer, Integer> pss = new HashMap<>();

        static void update() {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            info.totalMem = MemoryUtils.readTotalMemory();
            info.availMem = info.totalMem / 2;
            for (int kilobytes : pss.values()) {
                info.availMem -= kilobytes * 1024L;
            }
            info.threshold = info.totalMem / 10;
            info.lowMemory = info.availMem < info.threshold;
            shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        }

        @Implementation
        @Override
        protected void killBackgroundProcesses(String pkg) {
            super.killBackgroundProcesses(pkg);
            List<RunningAppProcessInfo> left = new ArrayList<>();
            for (RunningAppProcessInfo process : getRunningAppProcesses()) {
                if (Arrays.asList(process.pkgList).contains(pkg)) {
                    pss.remove(process.pid);
                } else {
                    left.add(process);
                }
            }
            setProcesses(left);
            update();
        }

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                Integer kilobytes = pss.get(pids[i]);
                infos[i].otherPss = kilobytes == null ? 0 : kilobytes;
            }
            return infos;
        }
    }

    /**
     * The device's Bluetooth adapter: the printout tells when it turns on or off, as the status
     * bar's icon shows it.
     */
    @Implements(BluetoothAdapter.class)
    public static class Bluetooth extends ShadowBluetoothAdapter {
        @Override
        public void setState(int state) {
            // The first state is the device's own at start, not a change.
            boolean change = getState() != 0 && getState() != state;
            super.setState(state);
            if (change) {
                System.out.println("== bluetooth " + (state == BluetoothAdapter.STATE_ON ? "on" : "off"));
            }
        }
    }

    /**
     * The device's media provider (MediaStore): the files on shared storage by path, the
     * images and videos among them in their own tables.
     */
    public static class Media extends ContentProvider {
        static Media installed;
        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "date_modified", "_size"});
            String table = uri.getPath();
            for (String path : paths) {
                String type = path.toLowerCase(Locale.US).replaceAll(".*\\.", "");
                boolean image = Arrays.asList("jpg", "jpeg", "png", "gif", "webp").contains(type);
                boolean video = Arrays.asList("mp4", "3gp", "mkv", "webm").contains(type);
                boolean like = selection == null || !selection.contains("LIKE") || path.endsWith(args[0].replace("%", ""));
                if (like && (table.contains("images") ? image : table.contains("video") ? video : true)) {
                    cursor.addRow(new Object[]{path, new File(path).lastModified() / 1000, new File(path).length()});
                }
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int before = paths.size();
            paths.removeAll(Arrays.asList(args));
            return before - paths.size();
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

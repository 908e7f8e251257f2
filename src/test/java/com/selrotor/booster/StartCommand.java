package com.selrotor.booster;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bridazo.test.main.EnterAppActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.selrotor.booster.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Paths;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start command: starts the app under Robolectric, its host, as a user would (the manifest's
 * OptimizerApplication, then the launcher entry), with the stubs/ server started and the app's
 * URL settings pointed at it, and prints each screen that comes up with its visible texts.
 * Arguments, in any order:
 *   --open CLASS       open this activity instead of the launcher entry
 *   --jump VALUE       open HomeActivity with its jump extra (EXTRA_VALUE_JUNK, EXTRA_VALUE_CPU...)
 *   --work             start as the :work process (the lock, monitors and placements run there)
 *   --launches N       start the app N times in a row, as a user opening it again (default 1)
 *   --type ID TEXT     type TEXT into the field with this id name and press the keyboard's
 *                      action key, then print the next screen (runs in order with the clicks)
 *   --copy TEXT        copy TEXT to the clipboard, as another app does, once the app is up
 *                      (with --work, where the clipboard monitor runs)
 *   --running PACKAGE[:MB]  an installed app running in the background, using MB of memory (64
 *                      without it) and receiving and sending over the network, which the boosters
 *                      find and stop (repeatable)
 *   --file PATH SIZE, --threat PKG|MD5 NAME, --mobile, --battery LEVEL CELSIUS ac|usb|no
 *                      device state when the app starts (HostDevice)
 *   --install PACKAGE, --front PACKAGE, --screen off|on|unlock, --battery (after a step),
 *   --data PACKAGE KB, --wifi (the device joins Wi-Fi), --wait MINUTES
 *                      device events while the app runs, in order with the clicks (--wait: the
 *                      clock runs on, and the timers, alarms and jobs that come due run)
 *   --locale xx-YY     the device's language and region, as its user sets them, before the app
 *                      starts (de-DE: a user in the EU)
 *   --click ID|TEXT    click the view with this id name, text or description (such as "Open
 *                      navigation", the home screen's menu), then print the next screen
 *                      (repeatable; the clicks run in order); as a finger, it reaches a view shown
 *                      on the screen, the top layer first, a clickable one before plain text; a
 *                      view below the fold is scrolled to, and failing a view, a menu item or a
 *                      notification (or its button) of that text is tapped; a window over other
 *                      apps that shows no text goes by the name the printout gives it
 *   --back             press the back key (in order with the clicks; a --back right after
 *                      another comes quickly)
 *   --notify PACKAGE TITLE TEXT   another app posts a notification, which reaches the app's
 *                      notification listener once the user has given it notification access
 *   --ask PERMISSION   a permission (READ_EXTERNAL_STORAGE...) not allowed yet: the app asks for
 *                      it where it needs it, and the user taps Allow (the others are allowed);
 *                      PACKAGE_USAGE_STATS: usage access, off until turned on in its settings
 *   --keep DIR         the device keeps the app's data in DIR between starts (a later run with the
 *                      same DIR starts with what the earlier one left, in either process)
 *   --no-fill          the ad networks have no native ad for this device (the done page then
 *                      lists the other features' cards)
 *   --config PATH=VALUE  a remote-config value (such as Application/WhetherBottomTab=true) that
 *                      the stubs/ server serves and an earlier fetch cached before this start
 * A settings screen that the app opens to ask for a special access (accessibility, notification
 * access, usage access, overlay) gets it turned on by the user, as a permission ask gets Allow.
 * When the shown screen finishes, the one below comes back (with the result it asked for).
 * A screen is printed once the app's pending steps have run, as a user waits for a progress screen
 * to end: its threads' work, and its delayed tasks (not repeating ones) due within 15 s, for a
 * minute at most.
 * It is a runner, not a test: main() runs Session through JUnit so that Robolectric sets up.
 */
public class StartCommand {
    static final String ARGS = "booster.start.args";
    /** Set when --config values are given: HostApplication caches a fetch of them before the start. */
    static final String CONFIG = "booster.start.config";

    public static void main(String[] args) throws Exception {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        StubServer.start();
        // A device's runtime has a last handler that reports a thread's crash; the app's
        // handlers pass crashes on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.out.println("== crash in thread " + thread.getName() + ": " + e);
            e.printStackTrace(System.out);
        });
        System.setProperty(ARGS, String.join("\n", args));
        int locale = Arrays.asList(args).indexOf("--locale");
        // Robolectric's global configuration: it sets the device's configuration, and the
        // default locale, from these qualifiers before the app starts. The screen is a phone's
        // (Robolectric's own is smaller than the app's home screen needs).
        ReflectionHelpers.setStaticField(Class.forName(RobolectricTestRunner.class.getName() + "$DeprecatedTestRunnerDefaultConfigProvider"),
                "globalConfig", new Config.Builder().setQualifiers(
                        (locale >= 0 ? args[locale + 1].replace("-", "-r") + "-" : "") + "w360dp-h640dp").build());
        for (int i = 0; i < args.length - 1; i++) {
            if (args[i].equals("--config")) {
                String[] pair = args[++i].split("=", 2);
                JsonElement value;
                try {
                    value = JsonParser.parseString(pair[1]);
                } catch (JsonParseException e) {
                    value = new JsonPrimitive(pair[1]);
                }
                StubServer.start().setRemoteConfig(pair[0], value);
                System.setProperty(CONFIG, "cached");
            }
        }
        int keep = Arrays.asList(args).indexOf("--keep");
        if (keep >= 0) {
            System.setProperty(HostApplication.KEEP, args[keep + 1]);
        }
        if (Arrays.asList(args).contains("--no-fill")) {
            System.setProperty(com.facebook.ads.NativeAdBase.NO_FILL, "true");
        }
        boolean work = Arrays.asList(args).contains("--work");
        Result result = new JUnitCore().run(work ? WorkSession.class : Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The session in the :work process. */
    @Config(application = HostApplication.Work.class)
    public static class WorkSession extends Session {
    }

    /** The session that Robolectric runs: one start, then the clicks. */
    @RunWith(RobolectricTestRunner.class)
    // The classes that time the charging report, the unlock reminders and the smart dock's scans
    // read the device's clock (Robolectric's), so that --wait moves them on.
    @Config(shadows = {HostTraffic.class, HostWebView.class, HostDevice.Memory.class, HostDevice.Bluetooth.class}, instrumentedPackages = {
            "com.selrotor.booster.ChargingReportManager", "com.selrotor.booster.UserPresentPlacement",
            "com.selrotor.booster.SmartDockManager"})
    public static class Session {
        private Activity current;
        private int toasts;
        private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        /** The app's screens, the one showing last, as the back key goes through them. */
        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        private final Set<String> shownNotices = new HashSet<>();
        private ShadowActivity.PermissionsRequest answered;
        private NotificationListenerService listener;
        /** The device time of the first look at the app's pending steps since the last printout (0: none). */
        private long pendingSince;
        /** The 50 ms rounds waited for the app's threads since the last printout (at most 200, 10 s). */
        private int waited;
        /** The main looper's tasks seen posting themselves again as they ran (frames, timer ticks). */
        private final Set<List<Object>> repeating = new HashSet<>();

        /** With --keep, the app's data stays on the device for its next start, as a device keeps it. */
        @After
        public void keep() throws Exception {
            String dir = System.getProperty(HostApplication.KEEP);
            if (dir != null) {
                // Preference writes that apply() left to a background thread land first.
                Thread.sleep(500);
                HostApplication.copy(RuntimeEnvironment.getApplication().getDataDir().toPath(), Paths.get(dir));
            }
        }

        @Test
        public void run() throws Exception {
            String[] args = System.getProperty(ARGS, "").split("\n");
            // The device's user: on Wi-Fi, shared storage mounted with its media provider, and
            // Allow tapped on each permission ask.
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            ShadowConnectivityManager network = shadowOf((ConnectivityManager)
                    RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
            network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
            network.setActiveNetworkInfo(wifi);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            HostDevice.media();
            HostDevice.hardware();
            PackageInfo app = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
            if (app.requestedPermissions != null) {
                List<String> allowed = new ArrayList<>(Arrays.asList(app.requestedPermissions));
                // Those given with --ask are not allowed yet: the app asks for them when it needs them.
                for (int i = 0; i < args.length - 1; i++) {
                    if (args[i].equals("--ask")) {
                        allowed.remove("android.permission." + args[++i]);
                        if (args[i].equals("PACKAGE_USAGE_STATS")) {
                            HostDevice.usageAccess(AppOpsManager.MODE_DEFAULT);
                        }
                    }
                }
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(allowed.toArray(new String[0]));
            }
            Intent start = new Intent(RuntimeEnvironment.getApplication(), EnterAppActivity.class);
            List<RunningAppProcessInfo> processes = new ArrayList<>();
            int launches = 1;
            // Device state before the first step (click, type, install, front, screen) is there
            // when the app starts; after it, it comes in order with the steps.
            int first = 0;
            while (first < args.length && !args[first].matches("--(click|type|back|notify|install|front|screen|data|wifi|wait)")) {
                first++;
            }
            for (int i = 0; i < args.length; i++) {
                if (args[i].equals("--running")) {
                    String[] given = args[++i].split(":");
                    processes.add(HostDevice.useMemory(run(given[0]), given.length > 1 ? Integer.parseInt(given[1]) : 64));
                } else if (args[i].equals("--file")) {
                    HostDevice.putFile(args[++i], args[++i]);
                } else if (args[i].equals("--threat")) {
                    HostDevice.addThreat(args[++i], args[++i]);
                } else if (args[i].equals("--mobile")) {
                    HostDevice.mobileData();
                } else if (args[i].equals("--battery") && i < first) {
                    HostDevice.battery(args[++i], args[++i], args[++i]);
                } else if (args[i].equals("--open")) {
                    start.setClassName(RuntimeEnvironment.getApplication(), args[++i]);
                } else if (args[i].equals("--jump")) {
                    start.setClass(RuntimeEnvironment.getApplication(), HomeActivity.class)
                            .putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", args[++i]);
                } else if (args[i].equals("--launches")) {
                    launches = Integer.parseInt(args[++i]);
                }
            }
            ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
            shadowOf(am).setProcesses(processes);
            for (int i = 0; i < args.length; i++) {
                if (args[i].equals("--copy")) {
                    ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                            .setPrimaryClip(ClipData.newPlainText("", args[++i]));
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                    Thread.sleep(300);
                }
            }
            // The app counts its launches; the clicks below go to the last one.
            for (int launch = 1; launch < launches; launch++) {
                open(new Intent(start));
                settle();
            }
            open(start);
            settle();
            for (int i = 0; i < args.length; i++) {
                if (args[i].equals("--back")) {
                    System.out.println("== back");
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    Window window = dialog != null && dialog.isShowing() ? dialog.getWindow() : current.getWindow();
                    window.getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    if (!window.getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))) {
                        // A press that a focused view took down without tracking it (this host
                        // has no input stages before the window) still ends as the back action.
                        if (window == current.getWindow()) {
                            current.onBackPressed();
                        } else {
                            dialog.onBackPressed();
                        }
                    }
                    if (i + 1 < args.length && args[i + 1].equals("--back")) {
                        // Presses in a row come quickly, as "press back again to exit" wants.
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                        if (current.isFinishing() && stack.size() > 1) {
                            closeTop();
                        }
                        continue;
                    }
                    settle();
                } else if (args[i].equals("--notify")) {
                    post(args[++i], args[++i], args[++i]);
                    settle();
                } else if (args[i].matches("--(install|front|screen|data|wifi|wait)") || args[i].equals("--battery") && i > first) {
                    int given = args[i].equals("--battery") ? 3 : args[i].equals("--data") ? 2 : args[i].equals("--wifi") ? 0 : 1;
                    System.out.println(("== " + args[i].substring(2) + " " + String.join(" ", Arrays.copyOfRange(args, i + 1, i + 1 + given))).trim());
                    if (args[i].equals("--install")) {
                        HostDevice.install(args[++i]);
                    } else if (args[i].equals("--front")) {
                        HostDevice.toFront(args[++i]);
                    } else if (args[i].equals("--screen")) {
                        HostDevice.screen(current, args[++i]);
                    } else if (args[i].equals("--wifi")) {
                        HostDevice.wifi();
                    } else if (args[i].equals("--data")) {
                        HostTraffic.receive(args[++i], Long.parseLong(args[++i]) * 1024);
                    } else if (args[i].equals("--wait")) {
                        HostDevice.pass(Integer.parseInt(args[++i]));
                    } else {
                        HostDevice.battery(args[++i], args[++i], args[++i]);
                    }
                    settle();
                } else if (args[i].equals("--click") || args[i].equals("--type")) {
                    boolean type = args[i].equals("--type");
                    String target = args[++i];
                    View view = find(target);
                    if (view == null && !type && (clickMenu(target) || tapNotice(target))) {
                        settle();
                        continue;
                    }
                    if (view == null) {
                        System.out.println("== no view '" + target + "' on " + current.getClass().getName());
                        return;
                    }
                    if (type) {
                        TextView field = (TextView) view;
                        String text = args[++i];
                        System.out.println("== type " + target + ": " + text);
                        field.setText(text);
                        int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                        field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
                    } else {
                        System.out.println("== click " + target);
                        if (!view.isEnabled()) {
                            System.out.println("   (disabled: the tap does nothing)");
                        } else if (!(view.isClickable() && view.performClick())) {
                            // A view that handles touches rather than clicks (or a list row that
                            // its list handles) gets a tap on its middle, through its window.
                            if (!StartTest.tap(view)) {
                                System.out.println("   (not clickable: the tap does nothing)");
                            }
                        }
                    }
                    settle();
                }
            }
        }

        /** Installs a launchable app and gives it a cached background process that receives data. */
        private static RunningAppProcessInfo run(String pkg) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.requestedPermissions = new String[]{Manifest.permission.INTERNET};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.uid = 10100 + HostTraffic.received.size();
            HostDevice.installLaunchable(info);
            HostTraffic.received.put(info.applicationInfo.uid, 0L);
            RunningAppProcessInfo process = new RunningAppProcessInfo(pkg, 0, new String[]{pkg});
            process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
            return process;
        }

        /** Starts an activity over the one showing, or brings it back as its flags ask. */
        private void open(Intent intent) throws Exception {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            int flags = intent.getFlags();
            for (int k = stack.size() - 1; k >= 0; k--) {
                boolean top = k == stack.size() - 1;
                if (stack.get(k).get().getClass() == type && !stack.get(k).get().isFinishing()
                        && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || top && (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)) {
                    // The screen already open takes the intent; those above it go.
                    while (stack.size() > k + 1) {
                        stack.remove(stack.size() - 1).pause().stop().destroy();
                    }
                    ActivityController<? extends Activity> again = stack.get(k);
                    current = again.get();
                    if (top) {
                        again.pause().newIntent(intent).resume();
                    } else {
                        again.newIntent(intent).restart().resume().topActivityResumed(true);
                    }
                    return;
                }
            }
            if (!stack.isEmpty()) {
                // The screen below stops while covered, and goes if it finished.
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                below.pause().stop();
                if (below.get().isFinishing()) {
                    stack.remove(stack.size() - 1).destroy();
                }
            }
            ActivityController<? extends Activity> activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).create();
            HostPing.install(activity.get());
            current = activity.start().postCreate(null).resume().visible().topActivityResumed(true).get();
            stack.add(activity);
        }

        /** A finished screen goes; the one below comes back with its result, as a device does. */
        private void closeTop() throws Exception {
            ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1);
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            gone.pause().stop().destroy();
            Activity before = below.get();
            try {
                shadowOf(before).receiveResult(gone.getIntent(), shadowOf(gone.get()).getResultCode(),
                        shadowOf(gone.get()).getResultIntent());
            } catch (RuntimeException e) {
                // It was not started for a result.
            }
            below.restart().resume().topActivityResumed(true);
            // A recreate (after a language change) is posted; the controller then holds the new one.
            shadowOf(Looper.getMainLooper()).idle();
            current = below.get();
            System.out.println("== back to " + current.getClass().getName() + (current != before ? " (recreated)" : ""));
        }

        /** Runs the main looper for a few seconds of app time, starts the services that the app
         * started, as a device does, follows started activities and lets pending steps run. */
        private void settle() throws Exception {
            // Background work (scans, the stub server's answers) runs on real threads meanwhile.
            for (int i = 0; i < 4; i++) {
                // Frames are drawn as a screen does, which moves what scrolls or slides in its
                // draw (a drawer opening).
                for (int frame = 0; frame < 20; frame++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    View screen = current.getWindow().getDecorView();
                    if (screen.getWidth() > 0 && screen.getHeight() > 0) {
                        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
                    }
                }
                Thread.sleep(500);
            }
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.PermissionsRequest ask = shadowOf(current).getLastRequestedPermission();
            if (ask != null && ask != answered) {
                // The system's permission ask: the user taps Allow.
                answered = ask;
                System.out.println("== permission ask: " + String.join(", ", ask.requestedPermissions) + ": Allow");
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ask.requestedPermissions);
                int[] granted = new int[ask.requestedPermissions.length];
                current.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, granted);
                settle();
                return;
            }
            Intent service;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (service.getComponent() == null) {
                    continue;
                }
                String name = service.getComponent().getClassName();
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService(
                            Class.forName(name).asSubclass(Service.class), service).create());
                }
                services.get(name).withIntent(service).startCommand(0, services.size());
                HostDevice.serviceStarted(service.getComponent());
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The host hands the started activities newest first; a device starts them in order.
            List<Intent> started = new ArrayList<>();
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.add(0, next);
            }
            boolean moved = false;
            for (Intent next : started) {
                if (next.getComponent() == null && HostDevice.uninstallScreen(current, next)) {
                    settle();
                    return;
                } else if (next.getComponent() == null) {
                    String access = allow(next);
                    if (access != null) {
                        // The user turns the access on there and comes back to the app.
                        System.out.println("== system settings: " + access + " turned on for the app");
                        stack.get(stack.size() - 1).pause().stop().restart().resume().topActivityResumed(true);
                        moved = true;
                        continue;
                    }
                    // Another app's screen (a browser, the system settings), which the host lacks.
                    System.out.println("== asked another app for " + next);
                    continue;
                }
                System.out.println("== started " + next.getComponent().getClassName());
                try {
                    open(next);
                    moved = true;
                } catch (ClassNotFoundException e) {
                    System.out.println("   (not in the app)");
                }
            }
            if (moved) {
                settle();
                return;
            }
            if (current.isFinishing() && stack.size() > 1) {
                closeTop();
                settle();
                return;
            }
            // The app's pending steps run out before the screen is printed, as a user waits for a
            // progress screen to end (the junk clean's Settings step times out after 10 s an app).
            if (runPending()) {
                settle();
                return;
            }
            print();
        }

        /**
         * Runs the app's next pending step and returns whether there was one: work on the app's
         * threads that the screen waits on (a delete), else the main looper's next task posted
         * for later that is not a repeating one (a task that posts itself again as it runs, as an
         * animation's frames and a timer's ticks do), due within 15 s of device time (a Settings
         * step times out after 10 s). A minute after the step's first look the screen prints
         * whatever still comes (an endless chain of steps), and after 10 s of waiting for the
         * threads (one that never ends).
         */
        private boolean runPending() throws InterruptedException {
            long now = SystemClock.uptimeMillis();
            if (pendingSince == 0) {
                pendingSince = now;
            }
            long until = Math.min(now + 15_000, pendingSince + 60_000);
            boolean worked = false;
            for (int i = 0; i < 40 && waited < 200 && working(); i++, waited++) {
                // Its next step comes to the main looper, and runs there.
                worked = true;
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (worked) {
                return true;
            }
            while (true) {
                Map<Message, Long> queue = queue();
                Message step = null;
                Message next = null;
                boolean barrier = false;
                for (Message m : queue.keySet()) {
                    if (step == null && m.getTarget() != null && m.getWhen() <= until && !repeating.contains(key(m))) {
                        step = m;
                    }
                    // The task that runs next, as the looper picks it: behind a barrier only
                    // asynchronous ones (a frame) run.
                    barrier |= m.getTarget() == null;
                    if (next == null && m.getTarget() != null && (!barrier || m.isAsynchronous())) {
                        next = m;
                    }
                }
                if (step == null || next == null) {
                    return false;
                }
                // The tasks before it run on the way, one at a time, to see which repeat.
                List<Object> ran = key(next);
                shadowOf(Looper.getMainLooper()).runOneTask();
                for (Map.Entry<Message, Long> m : queue().entrySet()) {
                    // A message the task posted (or took from the pool again, with a new time).
                    if (!m.getValue().equals(queue.get(m.getKey())) && key(m.getKey()).equals(ran)) {
                        repeating.add(ran);
                    }
                }
                if (next == step) {
                    return true;
                }
            }
        }

        /** Whether a thread other than the main one runs the app's code (not waiting, not asleep). */
        private static boolean working() {
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                if (thread.getKey() == Thread.currentThread() || thread.getKey().getState() != Thread.State.RUNNABLE) {
                    continue;
                }
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().matches("(com\\.selrotor|com\\.tormerio|com\\.bridazo|net\\.vallara)\\..*")
                            && !frame.getClassName().contains(".stubserver.")) {
                        return true;
                    }
                }
            }
            return false;
        }

        /** The main looper's messages in the order they run, with their times. */
        private static Map<Message, Long> queue() {
            Map<Message, Long> queue = new LinkedHashMap<>();
            for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
                    m = ReflectionHelpers.getField(m, "next")) {
                queue.put(m, m.getWhen());
            }
            return queue;
        }

        /** A main-looper task by what it runs: its handler, and its callback or message code. */
        private static List<Object> key(Message m) {
            return Arrays.asList(m.getTarget(), m.getCallback() != null ? m.getCallback() : m.what);
        }

        private void print() {
            pendingSince = 0;
            waited = 0;
            System.out.println("== showing " + current.getClass().getName() + (current.isFinishing() ? " (finishing)" : "")
                    + (shadowOf(current).isTaskMovedToBack() ? " (moved to the back)" : ""));
            List<String> texts = new ArrayList<>();
            collect(current.getWindow().getDecorView(), texts);
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                List<String> words = new ArrayList<>();
                View toast = ShadowToast.getLatestToast().getView();
                if (ShadowToast.getTextOfLatestToast() == null && toast != null) {
                    // A toast of the app's own layout shows that layout's texts.
                    collect(toast, words);
                }
                texts.add("-- toast: " + (words.isEmpty() ? ShadowToast.getTextOfLatestToast() : String.join(" | ", words)));
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                texts.add("-- dialog:");
                collect(dialog.getWindow().getDecorView(), texts);
            }
            List<String> items = new ArrayList<>();
            for (Menu menu : menus()) {
                for (int i = 0; i < menu.size(); i++) {
                    if (menu.getItem(i).isVisible()) {
                        items.add(String.valueOf(menu.getItem(i).getTitle()));
                    }
                }
            }
            if (!items.isEmpty()) {
                texts.add("-- menu: " + String.join(", ", items));
            }
            for (Notification notice : notices()) {
                String line = "-- notification: " + String.join(" | ", texts(notice));
                if (shownNotices.add(line)) {
                    texts.add(line);
                }
            }
            for (View over : overlays()) {
                texts.add("-- over the screen: " + over.getClass().getSimpleName());
                collect(over, texts);
            }
            for (String text : texts) {
                System.out.println("   " + text);
            }
        }

        /** Windows the app puts over other apps (an alert, a lock), shown whatever is in front. */
        private static List<View> overlays() {
            List<View> shown = new ArrayList<>();
            WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
            for (View over : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
                if (over.getLayoutParams() instanceof WindowManager.LayoutParams && over.isShown()
                        && ((WindowManager.LayoutParams) over.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
                    shown.add(over);
                }
            }
            return shown;
        }

        private static void collect(View view, List<String> texts) {
            if (System.getenv("BOOSTER_TREE") != null) {
                texts.add("#" + view.getClass().getSimpleName() + idOf(view) + " v=" + view.getVisibility() + " " + view.getWidth() + "x" + view.getHeight());
            }
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof WebView) {
                texts.add("[web page] " + ((WebView) view).getUrl() + " \"" + ((WebView) view).getTitle() + "\"");
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString().trim() + idOf(view));
            } else if (view instanceof Checkable) {
                texts.add((((Checkable) view).isChecked() ? "[on]" : "[off]") + idOf(view));
            } else if (view.isClickable() && view.getId() != View.NO_ID) {
                texts.add("[button]" + idOf(view));
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    collect(group.getChildAt(i), texts);
                }
            }
        }

        private static String idOf(View view) {
            if (view.getId() == View.NO_ID || !view.isClickable()) {
                return "";
            }
            try {
                return "  (" + view.getResources().getResourceEntryName(view.getId()) + ")";
            } catch (RuntimeException e) {
                return "";
            }
        }

        /**
         * The view a finger reaches with this id name, else this text: in the top window first,
         * and there one shown on the screen, not under a layer drawn over it (an open side menu),
         * a clickable view before plain text of the same words.
         */
        private View find(String target) {
            List<View> roots = overlays();
            for (View over : roots) {
                // A window over other apps that shows no text goes by the name the printout gives it.
                if (target.equals(over.getClass().getSimpleName())) {
                    return over;
                }
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
            roots.add(current.getWindow().getDecorView());
            // getIdentifier reads a number as the id itself: a number is a key's text (a PIN pad).
            int id = target.matches("[0-9]+") ? 0 : current.getResources().getIdentifier(target, "id", current.getPackageName());
            for (View root : roots) {
                View view = reachable(root, id, target);
                if (view != null) {
                    return view;
                }
            }
            // Below the fold: each list of the screen is scrolled down until the view shows.
            for (View list : scrollables(current.getWindow().getDecorView(), new ArrayList<View>())) {
                int scrolled = 0;
                for (int step = 0; step < 100 && list.canScrollVertically(1); step++) {
                    scrolled += scroll(list, list.getHeight() / 2);
                    View view = reachable(list, id, target);
                    if (view != null) {
                        return view;
                    }
                }
                // Not there: the list goes back to where the user left it.
                scroll(list, -scrolled);
            }
            return null;
        }

        /** Of the views with this id (or text) under root, the one a finger reaches, as find says. */
        private static View reachable(View root, int id, String target) {
            List<View> found = new ArrayList<>();
            matches(root, id, target, found);
            View plain = null;
            for (View view : found) {
                Rect shown = new Rect();
                if (!view.getGlobalVisibleRect(shown) || covered(view, shown.centerX(), shown.centerY())) {
                    continue;
                }
                if (view.isClickable()) {
                    return view;
                }
                plain = plain == null ? view : plain;
            }
            return plain;
        }

        /** Whether a layer drawn after the view (a later sibling of it or of a parent) takes a touch at x, y. */
        private static boolean covered(View view, int x, int y) {
            for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
                ViewGroup group = (ViewGroup) child.getParent();
                for (int i = group.indexOfChild(child) + 1; i < group.getChildCount(); i++) {
                    if (takes(group.getChildAt(i), x, y)) {
                        return true;
                    }
                }
            }
            return false;
        }

        private static boolean takes(View view, int x, int y) {
            Rect shown = new Rect();
            if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(shown) || !shown.contains(x, y)) {
                return false;
            }
            if (view.isClickable()) {
                return true;
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                if (takes(((ViewGroup) view).getChildAt(i), x, y)) {
                    return true;
                }
            }
            return false;
        }

        private static int scroll(View list, int by) {
            if (list instanceof AbsListView) {
                ((AbsListView) list).scrollListBy(by);
            } else {
                list.scrollBy(0, by);
            }
            shadowOf(Looper.getMainLooper()).idle();
            return by;
        }

        private static List<View> scrollables(View view, List<View> found) {
            if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
                if (view.canScrollVertically(1)) {
                    found.add(view);
                }
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    scrollables(((ViewGroup) view).getChildAt(i), found);
                }
            }
            return found;
        }

        /** The menus of the screen's tool bars and its options menu, shown or in the overflow. */
        private List<Menu> menus() {
            List<Menu> menus = new ArrayList<>();
            List<View> views = new ArrayList<>();
            views.add(current.getWindow().getDecorView());
            while (!views.isEmpty()) {
                View view = views.remove(0);
                if (view instanceof android.support.v7.widget.Toolbar) {
                    menus.add(((android.support.v7.widget.Toolbar) view).getMenu());
                } else if (view instanceof android.widget.Toolbar) {
                    menus.add(((android.widget.Toolbar) view).getMenu());
                } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        views.add(((ViewGroup) view).getChildAt(i));
                    }
                }
            }
            if (shadowOf(current).getOptionsMenu() != null) {
                menus.add(shadowOf(current).getOptionsMenu());
            }
            return menus;
        }

        private boolean clickMenu(String target) {
            for (Menu menu : menus()) {
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (item.isVisible() && target.equals(String.valueOf(item.getTitle()))) {
                        System.out.println("== click " + target + " (menu)");
                        menu.performIdentifierAction(item.getItemId(), 0);
                        return true;
                    }
                }
            }
            return false;
        }

        /** The app's notifications in the status bar. */
        private static List<Notification> notices() {
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            return shadowOf(manager).getAllNotifications();
        }

        /** What a notification shows: its title and text, or its own layout's texts, and its buttons. */
        private static List<String> texts(Notification notice) {
            List<String> texts = new ArrayList<>();
            for (String key : new String[]{Notification.EXTRA_TITLE, Notification.EXTRA_TEXT}) {
                CharSequence text = notice.extras.getCharSequence(key);
                if (text != null && text.length() > 0) {
                    texts.add(text.toString());
                }
            }
            View layout = layout(notice);
            if (texts.isEmpty() && layout != null) {
                collect(layout, texts);
            }
            if (notice.actions != null) {
                for (Notification.Action action : notice.actions) {
                    texts.add("[" + action.title + "]");
                }
            }
            return texts;
        }

        /** The notification's own layout as the status bar shows it (expanded if it has one). */
        private static View layout(Notification notice) {
            RemoteViews views = notice.bigContentView != null ? notice.bigContentView : notice.contentView;
            if (views == null) {
                return null;
            }
            FrameLayout bar = new FrameLayout(RuntimeEnvironment.getApplication());
            View layout = views.apply(RuntimeEnvironment.getApplication(), bar);
            bar.addView(layout);
            bar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            bar.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());
            return layout;
        }

        /** Taps a notification's button or a view of its layout, else the notification, by its text. */
        private boolean tapNotice(String target) throws PendingIntent.CanceledException {
            for (Notification notice : notices()) {
                if (notice.actions != null) {
                    for (Notification.Action action : notice.actions) {
                        if (target.equals(String.valueOf(action.title))) {
                            System.out.println("== click " + target + " (notification button)");
                            action.actionIntent.send();
                            return true;
                        }
                    }
                }
                View layout = layout(notice);
                int id = layout == null ? 0 : layout.getResources().getIdentifier(target, "id", layout.getContext().getPackageName());
                View view = layout == null ? null : reachable(layout, id, target);
                if (view != null && view.isClickable()) {
                    System.out.println("== click " + target + " (in a notification)");
                    view.performClick();
                    return true;
                }
                if (view != null || texts(notice).contains(target)) {
                    System.out.println("== click " + target + " (notification)");
                    notice.contentIntent.send();
                    return true;
                }
            }
            return false;
        }

        /**
         * The system settings screen that the intent opens to ask for a special access: the user
         * turns the access on there, and the system binds the app's service for it. Returns what
         * was turned on, or null for another screen.
         */
        private String allow(Intent intent) throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            ContentResolver settings = app.getContentResolver();
            switch (String.valueOf(intent.getAction())) {
                case Settings.ACTION_ACCESSIBILITY_SETTINGS: {
                    Service service = bind(AccessibilityService.SERVICE_INTERFACE);
                    Settings.Secure.putInt(settings, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
                    Settings.Secure.putString(settings, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                            new ComponentName(app, service.getClass()).flattenToString());
                    ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
                    return "accessibility (" + service.getClass().getSimpleName() + " connected)";
                }
                case Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS: {
                    listener = (NotificationListenerService) bind(NotificationListenerService.SERVICE_INTERFACE);
                    Settings.Secure.putString(settings, "enabled_notification_listeners",
                            new ComponentName(app, listener.getClass()).flattenToString());
                    listener.onListenerConnected();
                    return "notification access (" + listener.getClass().getSimpleName() + " connected)";
                }
                case Settings.ACTION_USAGE_ACCESS_SETTINGS:
                    HostDevice.usageAccess(AppOpsManager.MODE_ALLOWED);
                    return "usage access";
                case Settings.ACTION_MANAGE_OVERLAY_PERMISSION:
                    ShadowSettings.setCanDrawOverlays(true);
                    return "display over other apps";
                default:
                    return null;
            }
        }

        /** The app's service for this system interface, created and bound as the system binds it. */
        private Service bind(String action) throws ClassNotFoundException {
            Application app = RuntimeEnvironment.getApplication();
            ResolveInfo info = app.getPackageManager().queryIntentServices(
                    new Intent(action).setPackage(app.getPackageName()), 0).get(0);
            String name = info.serviceInfo.name;
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class),
                        new Intent(action).setClassName(app, name)).create());
            }
            return services.get(name).bind().get();
        }

        /** Another app posts a notification; the app's listener gets it once it has access. */
        private void post(String pkg, String title, String text) throws PackageManager.NameNotFoundException {
            Application app = RuntimeEnvironment.getApplication();
            if (app.getPackageManager().getLaunchIntentForPackage(pkg) == null) {
                run(pkg);
            }
            System.out.println("== " + pkg + " posts a notification: " + title + ": " + text);
            if (listener == null) {
                System.out.println("   (no notification access: the status bar alone shows it)");
                return;
            }
            ServiceInfo info = app.getPackageManager().getServiceInfo(new ComponentName(app, listener.getClass()), 0);
            if (!info.processName.equals(Application.getProcessName())) {
                System.out.println("   (the listener runs in " + info.processName + ": start with --work)");
            }
            Notification notice = new Notification.Builder(app, "default")
                    .setSmallIcon(android.R.drawable.sym_def_app_icon).setContentTitle(title).setContentText(text).build();
            StatusBarNotification posted = new StatusBarNotification(pkg, pkg, shownNotices.size() + 1000, null,
                    Process.myUid(), 0, notice, Process.myUserHandle(), null, System.currentTimeMillis());
            ((ShadowNotificationListenerService) Shadow.extract(listener)).addActiveNotification(posted);
            listener.onNotificationPosted(posted);
        }

        /** The visible views with this id, or this text or description, in drawing order. */
        private static void matches(View view, int id, String text, List<View> found) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (id != 0 && view.getId() == id) {
                found.add(view);
            } else if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())
                    || view.getContentDescription() != null && text.equals(view.getContentDescription().toString())) {
                // A label inside a clickable row clicks the row; in a list, the list takes the
                // tap on the label.
                View target = view;
                while (!target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                found.add(target.isClickable() && !(target instanceof AdapterView) ? target : view);
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                matches(((ViewGroup) view).getChildAt(i), id, text, found);
            }
        }
    }

    /**
     * The stubs/ server that main started (its URL in the system properties): the sandbox loads
     * its own StubServer class, whose start() would start a second server and point the app at it.
     */
    static String stubServer() throws IOException {
        String started = System.getProperty(StubServer.PROP_CONFIG_URL);
        return started != null ? started : StubServer.start().baseUrl();
    }

    /**
     * The device's WebView loading a page: the page comes over the network, which on this host is
     * the stubs/ server (its own pages, and its /web pages for the rest of the web), and the load
     * reports its start, title and finish (or its error) to the app's WebViewClient and
     * WebChromeClient, as a device's WebView does.
     */
    @Implements(WebView.class)
    public static class HostWebView extends ShadowWebView {
        @RealObject
        private WebView web;
        private String title;

        @Implementation
        @Override
        protected void loadUrl(String given, Map<String, String> headers) {
            // The WebView escapes what a URL can't hold, such as a typed search's spaces.
            final String url = given.replace(" ", "%20");
            super.loadUrl(url, headers);
            if (!url.startsWith("http")) {
                return;
            }
            final Handler main = new Handler(Looper.getMainLooper());
            main.post(() -> {
                title = null;
                if (getWebViewClient() != null) {
                    getWebViewClient().onPageStarted(web, url, null);
                }
            });
            new Thread(() -> {
                String page = null;
                try {
                    // The stubs/ server's own pages (a game's play page), on this machine, come
                    // from it as they are.
                    URL stub = new URL(url);
                    if (!stub.getHost().equals(InetAddress.getLoopbackAddress().getHostAddress())) {
                        stub = new URL(stubServer() + "/web?url=" + URLEncoder.encode(url, "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) stub.openConnection();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                            page = in.useDelimiter("\\A").next();
                        }
                    }
                } catch (IOException e) {
                    page = null;
                }
                Matcher found = Pattern.compile("<title>(.*?)</title>").matcher(page == null ? "" : page);
                final String loaded = found.find() ? found.group(1) : null;
                main.post(() -> {
                    if (loaded == null && getWebViewClient() != null) {
                        getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
                    }
                    title = loaded;
                    if (getWebChromeClient() != null) {
                        if (loaded != null) {
                            getWebChromeClient().onReceivedTitle(web, loaded);
                        }
                        getWebChromeClient().onProgressChanged(web, 100);
                    }
                    if (getWebViewClient() != null) {
                        getWebViewClient().onPageFinished(web, url);
                    }
                });
            }).start();
        }

        @Implementation
        @Override
        protected String getTitle() {
            return title;
        }
    }

    /**
     * The device's per-app traffic counters, which Robolectric leaves unsupported: each app given
     * with --running keeps receiving, 4 KB a reading, and sends a quarter of that.
     */
    @Implements(TrafficStats.class)
    public static class HostTraffic extends ShadowTrafficStats {
        static final Map<Integer, Long> received = new HashMap<>();

        @Implementation
        protected static synchronized long getUidRxBytes(int uid) {
            Long bytes = received.get(uid);
            if (bytes == null) {
                return TrafficStats.UNSUPPORTED;
            }
            received.put(uid, bytes + 4096);
            return bytes + 4096;
        }

        /** An app given with --running receives this much at once (a download). */
        static synchronized void receive(String pkg, long bytes) throws PackageManager.NameNotFoundException {
            received.merge(RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(pkg, 0).uid, bytes, Long::sum);
        }

        /** What the app sends: a quarter of what it has received. */
        @Implementation
        protected static synchronized long getUidTxBytes(int uid) {
            Long bytes = received.get(uid);
            return bytes == null ? TrafficStats.UNSUPPORTED : bytes / 4;
        }
    }

    /**
     * The device's ping, which a JVM lacks (NetworkConnectivityChecker runs /system/bin/ping):
     * the network a device pings is, on this host, the stubs/ server on this machine, so a host
     * is reachable when that server takes a connection.
     */
    static class HostPing extends NetworkConnectivityChecker {
        private final Handler handler = new Handler(Looper.getMainLooper());

        /** Puts a host ping in place of each checker that the activity's onCreate made. */
        static void install(Activity activity) throws IllegalAccessException {
            for (Class<?> type = activity.getClass(); type != Activity.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (field.getType() == NetworkConnectivityChecker.class) {
                        field.setAccessible(true);
                        NetworkConnectivityChecker device = (NetworkConnectivityChecker) field.get(activity);
                        if (device != null) {
                            HostPing ping = new HostPing();
                            ping.setListener(ReflectionHelpers.<ConnectivityCallback>getField(device, "listener"));
                            field.set(activity, ping);
                            // A check that onCreate already started (its timeout is pending) gets
                            // its answer from the host ping instead.
                            boolean started = ReflectionHelpers.callInstanceMethod(
                                    ReflectionHelpers.getField(device, "handler"), "hasMessagesOrCallbacks");
                            device.setListener(null);
                            device.stop();
                            if (started) {
                                ping.start2();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void start2() {
            final ConnectivityCallback listener = ReflectionHelpers.getField(this, "listener");
            new Thread(() -> {
                boolean reachable;
                try (Socket socket = new Socket()) {
                    URI server = URI.create(stubServer());
                    socket.connect(new InetSocketAddress(server.getHost(), server.getPort()), 1000);
                    reachable = true;
                } catch (IOException e) {
                    reachable = false;
                }
                final boolean result = reachable;
                handler.post(() -> listener.onResult(result));
            }).start();
        }
    }
}

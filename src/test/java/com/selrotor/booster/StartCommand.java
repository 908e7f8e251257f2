package com.selrotor.booster;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.webkit.WebView;
import android.widget.TextView;

import com.bridazo.test.main.EnterAppActivity;
import com.selrotor.booster.stubserver.StubServer;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start command: starts the app under Robolectric, its host, as a user would (the manifest's
 * OptimizerApplication, then the launcher entry), with the stubs/ server started and the app's
 * URL settings pointed at it, and prints each screen that comes up with its visible texts.
 * Arguments, in any order:
 *   --open CLASS       open this activity instead of the launcher entry
 *   --jump VALUE       open HomeActivity with its jump extra (EXTRA_VALUE_JUNK, EXTRA_VALUE_CPU...)
 *   --work             start as the :work process (the lock, monitors and placements run there)
 *   --type ID TEXT     type TEXT into the field with this id name and press the keyboard's
 *                      action key, then print the next screen (runs in order with the clicks)
 *   --copy TEXT        copy TEXT to the clipboard, as another app does, once the app is up
 *                      (with --work, where the clipboard monitor runs)
 *   --running PACKAGE[:MB]  an installed app running in the background, using MB of memory (64
 *                      without it) and receiving and sending over the network, which the boosters
 *                      find and stop (repeatable)
 *   --file PATH SIZE, --threat PKG|MD5 NAME, --mobile, --battery LEVEL CELSIUS ac|usb|no
 *                      device state when the app starts (HostDevice)
 *   --install PACKAGE, --front PACKAGE, --screen off|on|unlock, --battery (after a step)
 *                      device events while the app runs, in order with the clicks
 *   --click ID|TEXT    click the view with this id name, text or description (such as "Open
 *                      navigation", the home screen's menu), then print the next screen
 *                      (repeatable; the clicks run in order)
 * It is a runner, not a test: main() runs Session through JUnit so that Robolectric sets up.
 */
public class StartCommand {
    static final String ARGS = "booster.start.args";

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
    @Config(shadows = {HostTraffic.class, HostDevice.Memory.class})
    public static class Session {
        private Activity current;
        private int toasts;
        private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

        @Test
        public void run() throws Exception {
            String[] args = System.getProperty(ARGS, "").split("\n");
            // The device's user: on Wi-Fi, shared storage mounted, and Allow tapped on each
            // permission ask.
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            ShadowConnectivityManager network = shadowOf((ConnectivityManager)
                    RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
            network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
            network.setActiveNetworkInfo(wifi);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            PackageInfo app = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
            if (app.requestedPermissions != null) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(app.requestedPermissions);
            }
            Intent start = new Intent(RuntimeEnvironment.getApplication(), EnterAppActivity.class);
            List<RunningAppProcessInfo> processes = new ArrayList<>();
            // Device state before the first step (click, type, install, front, screen) is there
            // when the app starts; after it, it comes in order with the steps.
            int first = 0;
            while (first < args.length && !args[first].matches("--(click|type|install|front|screen)")) {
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
            open(start);
            for (int i = 0; i < args.length; i++) {
                if (args[i].matches("--(install|front|screen)") || args[i].equals("--battery") && i > first) {
                    int given = args[i].equals("--battery") ? 3 : 1;
                    System.out.println("== " + args[i].substring(2) + " " + String.join(" ", Arrays.copyOfRange(args, i + 1, i + 1 + given)));
                    if (args[i].equals("--install")) {
                        HostDevice.install(args[++i]);
                    } else if (args[i].equals("--front")) {
                        HostDevice.toFront(args[++i]);
                    } else if (args[i].equals("--screen")) {
                        HostDevice.screen(current, args[++i]);
                    } else {
                        HostDevice.battery(args[++i], args[++i], args[++i]);
                    }
                    settle();
                } else if (args[i].equals("--click") || args[i].equals("--type")) {
                    boolean type = args[i].equals("--type");
                    String target = args[++i];
                    View view = find(target);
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
                        if (!view.performClick()) {
                            // A view that handles touches rather than clicks (or a list row that
                            // its list handles) gets a tap on its middle, through its window.
                            int[] at = new int[2];
                            view.getLocationInWindow(at);
                            float x = at[0] + view.getWidth() / 2f;
                            float y = at[1] + view.getHeight() / 2f;
                            long now = SystemClock.uptimeMillis();
                            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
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
            ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
            packages.installPackage(info);
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            packages.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(main, filter);
            HostDevice.icon(pkg);
            HostTraffic.received.put(info.applicationInfo.uid, 0L);
            RunningAppProcessInfo process = new RunningAppProcessInfo(pkg, 0, new String[]{pkg});
            process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
            return process;
        }

        /** Starts an activity, then follows each activity that it and the next ones start. */
        private void open(Intent intent) throws Exception {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).create();
            HostPing.install(activity.get());
            current = activity.start().postCreate(null).resume().visible().topActivityResumed(true).get();
            settle();
        }

        /** Runs the main looper for a few seconds of app time, starts the services that the app
         * started, as a device does, and follows started activities. */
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
                shadowOf(Looper.getMainLooper()).idle();
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            for (; next != null; next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                if (next.getComponent() == null && HostDevice.uninstallScreen(current, next)) {
                    settle();
                    return;
                } else if (next.getComponent() == null) {
                    // Another app's screen (a browser, the system settings), which the host lacks.
                    System.out.println("== asked another app for " + next);
                    continue;
                }
                System.out.println("== started " + next.getComponent().getClassName());
                try {
                    open(next);
                    return;
                } catch (ClassNotFoundException e) {
                    System.out.println("   (not in the app)");
                }
            }
            print();
        }

        private void print() {
            System.out.println("== showing " + current.getClass().getName() + (current.isFinishing() ? " (finishing)" : "")
                    + (shadowOf(current).isTaskMovedToBack() ? " (moved to the back)" : ""));
            List<String> texts = new ArrayList<>();
            collect(current.getWindow().getDecorView(), texts);
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                texts.add("-- toast: " + ShadowToast.getTextOfLatestToast());
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                texts.add("-- dialog:");
                collect(dialog.getWindow().getDecorView(), texts);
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
                texts.add("[web page] " + ((WebView) view).getUrl());
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString().trim() + idOf(view));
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

        /** The shown view with this id name, else the first shown view with this text. */
        private View find(String target) {
            List<View> roots = overlays();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
            roots.add(current.getWindow().getDecorView());
            // getIdentifier reads a number as the id itself: a number is a key's text (a PIN pad).
            int id = target.matches("[0-9]+") ? 0 : current.getResources().getIdentifier(target, "id", current.getPackageName());
            for (View root : roots) {
                View view = id != 0 ? root.findViewById(id) : null;
                if (view == null) {
                    view = byText(root, target);
                }
                if (view != null) {
                    return view;
                }
            }
            return null;
        }

        private static View byText(View view, String text) {
            if (view.getVisibility() != View.VISIBLE) {
                return null;
            }
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())
                    || text.equals(String.valueOf(view.getContentDescription()))) {
                // A label inside a clickable row clicks the row; in a list, the list takes the
                // tap on the label.
                View target = view;
                while (!target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                return target.isClickable() && !(target instanceof AdapterView) ? target : view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View found = byText(((ViewGroup) view).getChildAt(i), text);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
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
                    URI server = URI.create(StubServer.start().baseUrl());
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

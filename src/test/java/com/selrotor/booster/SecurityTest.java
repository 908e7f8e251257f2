package com.selrotor.booster;

import static com.selrotor.booster.GameTest.until;
import static com.selrotor.booster.StartTest.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bridazo.test.view.MalwareFoundView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Security scan and install-time app check (jobs 6, 7). Web protection (job 8) has no test: its
 * manager and card act only below API 23, and Robolectric here runs API 35.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    private static final String EVIL = "com.evil.app";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The engine's signature list flags EVIL. */
    @Before
    public void setUp() throws Exception {
        File dir = new File(app.getFilesDir(), "avl");
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "signatures.txt"))) {
            w.write(EVIL + " Trojan/Android.Test\n");
        }
        // The large database reports every listed threat (the standard one only remote-enabled types).
        SecurityProvider.setHugeVirusEngine(app, true);
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg,
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    /** Sends PACKAGE_ADDED once the :work process has registered its install placement. */
    private void packageAdded(String pkg) throws Exception {
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        until(() -> shadowOf(app).getReceiversForIntent(added).stream()
                .anyMatch(r -> r.getClass().getName().startsWith(AppInstallationPlacement.class.getName())));
        app.sendBroadcast(added);
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** Runs the scan from the home jump and returns the result screen. */
    private Activity scanFromHome() throws Exception {
        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)
                .putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_SECURITY")).setup();
        Robolectric.buildActivity(SecurityScanActivity.class, next(SecurityScanActivity.class)).setup();
        Activity result = Robolectric.buildActivity(SecurityResultActivity.class,
                next(SecurityResultActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /** The install check's answer for the package (true: it alerted). */
    private boolean inspect(String pkg) throws Exception {
        Boolean[] answer = new Boolean[1];
        new AppSecurityInspector().getValueAsync(pkg, handled -> answer[0] = handled);
        until(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void securityScanReportsFlaggedApp() throws Exception {
        install(EVIL);
        String shown = texts(scanFromHome().getWindow().getDecorView());
        assertTrue(shown, shown.contains("Trojan/Android.Test"));
        assertEquals(1, SecurityProvider.getMaliciousAppCount(app));
    }

    @Test
    public void cleanScanClearsEarlierThreats() throws Exception {
        SecurityProvider.addMaliciousApp(app, "com.gone.app");
        String shown = texts(scanFromHome().getWindow().getDecorView());
        assertFalse(shown, shown.contains("Trojan"));
        assertEquals(0, SecurityProvider.getMaliciousAppCount(app));
    }

    @Test
    public void privacyIssueShowsUntilFixed() throws Exception {
        SecurityProvider.setRealTimeProtectionSwitch(app, false);
        Activity result = scanFromHome();
        String off = app.getString(R.string.security_real_time_off);
        assertTrue(texts(result.getWindow().getDecorView()).contains(off));
        result.findViewById(R.id.security_card_action).performClick();
        assertTrue(SecurityProvider.getRealTimeProtectionSwitch(app));
        String shown = texts(scanFromHome().getWindow().getDecorView());
        assertFalse(shown, shown.contains(off));
    }

    /** Its own sandbox (the package is a key only): :work registers its placements once per sandbox. */
    @Test
    @Config(application = HostApplication.Work.class, instrumentedPackages = "com.selrotor.booster.worksandbox")
    public void installCheckAlertsOnFlaggedApp() throws Exception {
        install(EVIL);
        packageAdded(EVIL);
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        until(() -> ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().stream()
                .anyMatch(v -> v instanceof MalwareFoundView));
    }

    @Test
    public void installCheckRules() throws Exception {
        install(EVIL);
        install("com.clean.app");
        assertTrue(inspect(EVIL));
        assertFalse(inspect("com.clean.app"));
        SecurityProvider.setRealTimeProtectionSwitch(app, false);
        assertFalse(inspect(EVIL));
        SecurityProvider.setRealTimeProtectionSwitch(app, true);
        SecurityProvider.addAppToIgnoreList(app, EVIL);
        assertFalse(inspect(EVIL));
        // Apps that no earlier item acted on go to the security report notification.
        new SecurityReportFeature().getValueAsync("com.clean.app", handled -> fail());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        View report = shadowOf(nm).getNotification(17081).contentView.apply(app, null);
        // Its two plural counts read as two sentences: "1 new app installed. 1 app scanned".
        String counts = ((TextView) report.findViewById(R.id.ayr)).getText().toString();
        assertTrue(counts, counts.matches(".*installed\\. \\d.*"));
    }

    /** SdCardMonitor's storage watch: a folder moved out drops its subfolders' watches too, so a new one there is watched. */
    @Test
    public void folderMovedBackIntoTheWatchedTreeIsWatchedAgain() throws Exception {
        File root = new File(app.getFilesDir(), "storage");
        File out = new File(app.getFilesDir(), "out");
        assertTrue(new File(root, "a/b").mkdirs() && new File(out, "a/b").mkdirs());
        List<String> seen = new CopyOnWriteArrayList<>();
        FileWatcher watcher = new FileWatcher(root.getPath(), FileWatcher.WATCH_MASK);
        watcher.setListener((FileWatcher.FileEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{FileWatcher.FileEventListener.class}, (proxy, method, args) -> seen.add((String) args[0])));
        watcher.startWatching();
        // a (with b) leaves the tree and another a with a b comes in at the same place.
        assertTrue(new File(root, "a").renameTo(new File(app.getFilesDir(), "gone")));
        until(() -> seen.contains(root + "/a"));
        seen.clear();
        assertTrue(new File(out, "a").renameTo(new File(root, "a")));
        until(() -> seen.contains(root + "/a"));
        assertTrue(new File(root, "a/b/new.apk").createNewFile());
        until(() -> seen.contains(root + "/a/b/new.apk"));
        watcher.stopWatching();
    }
}

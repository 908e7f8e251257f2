package com.selrotor.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.selrotor.booster.StartTest.idle;
import static com.selrotor.booster.StartTest.next;
import static com.selrotor.booster.StartTest.shown;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tormerio.device.common.HSAppInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * App manager (job 24): the home card opens SettingsActivity, whose uninstaller lists the user's
 * apps and hands them one by one to the system uninstall screen, then drops the removed ones.
 */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager packages = shadowOf(app.getPackageManager());

    @Test
    public void homeCardListsAnAppAndUninstallsIt() throws Exception {
        install("com.example.notes", "Notes");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.fu).performClick();
        ActivityController<SettingsActivity> manager = Robolectric.buildActivity(SettingsActivity.class, next(SettingsActivity.class)).setup();
        row(manager.get(), "Notes").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent delete = next(null);
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:com.example.notes"), delete.getData());
        // The user confirms on the system screen and comes back.
        scanEnds();
        packages.deletePackage("com.example.notes");
        manager.pause().resume();
        shown(manager.get(), app.getString(R.string.bc, "0", "0B"));
    }

    @Test
    public void batchUninstallGoesOnPastARefusedApp() throws Exception {
        install("com.example.alpha", "Alpha");
        install("com.example.beta", "Beta");
        ActivityController<SettingsActivity> manager = Robolectric.buildActivity(SettingsActivity.class).setup();
        check(row(manager.get(), "Alpha"));
        check(row(manager.get(), "Beta"));
        manager.get().findViewById(R.id.bb5).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals("package:com.example.alpha", next(null).getDataString());
        // Alpha's uninstall is cancelled: Beta's screen comes next, and Beta goes.
        manager.pause().resume();
        assertEquals("package:com.example.beta", next(null).getDataString());
        // The user spends a while on the system screen: the scan begun on return ends meanwhile.
        scanEnds();
        packages.deletePackage("com.example.beta");
        manager.pause().resume();
        shown(manager.get(), app.getString(R.string.bc, "1", "0B"));
        row(manager.get(), "Alpha");
    }

    @Test
    public void apkTabDeletesTheSelectedFile() throws Exception {
        File apk = new File(app.getExternalFilesDir(null), "old.apk");
        new FileOutputStream(apk).close();
        Robolectric.setupContentProvider(HostDevice.Media.class, "media").paths.add(apk.getPath());
        SettingsActivity manager = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shown(manager, "old.apk").performClick();
        shown(manager, app.getString(R.string.apk_files_delete)).performClick();

        assertFalse(apk.exists());
        shown(manager, app.getString(R.string.apk_files_summary, 0, "0B"));
    }

    /** Installs a launchable app, as the uninstaller lists only those. */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        packages.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
    }

    private static void check(View row) {
        ((ViewGroup) row).getChildAt(2).performClick();
    }

    /**
     * Waits until the scan lists the app and returns a row bound to it, also when the list shows
     * it below the screen's edge.
     */
    private static View row(SettingsActivity manager, String label) throws InterruptedException {
        ListView list = manager.findViewById(R.id.a67);
        for (int i = 0; i < 300; i++) {
            idle(0);
            for (int j = list.getHeaderViewsCount(); j < list.getCount(); j++) {
                if (label.equals(((HSAppInfo) list.getItemAtPosition(j)).getAppName())) {
                    return list.getAdapter().getView(j, null, list);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError(label + " not listed");
    }

    /** Waits until the scan that the screen started on its return has ended. */
    private static void scanEnds() throws InterruptedException {
        for (int i = 0; i < 1000 && (Boolean) ReflectionHelpers.getField(AppScanner.getInstance(), "scanning"); i++) {
            Thread.sleep(10);
        }
    }
}

package com.selrotor.booster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.tormerio.device.clean.security.SecurityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

/** File scan ("Scan Files"): from the home card to the flagged file deleted and the done page. */
@RunWith(RobolectricTestRunner.class)
public class FileScanTest {

    @Test
    public void homeCardScanDeletesFlaggedFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File avl = new File(app.getFilesDir(), "avl");
        avl.mkdirs();
        try (FileWriter w = new FileWriter(new File(avl, "signatures.txt"))) {
            w.write("com.evil.app Trojan/Android.Test\n");
        }
        // The large database reports every listed threat (the standard one only remote-enabled types).
        SecurityProvider.setHugeVirusEngine(app, true);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SecurityService.class),
                Robolectric.setupService(SecurityService.class).onBind(null));
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/evil.apk");
        File other = new File(Environment.getExternalStorageDirectory(), "note.txt");
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile() && other.createNewFile());
        PackageInfo evil = new PackageInfo();
        evil.packageName = "com.evil.app";
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), evil);

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.e1).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        while (!next.getComponent().getClassName().equals(FileScanActivity.class.getName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        Activity scan = Robolectric.buildActivity(FileScanActivity.class, next).setup().get();
        View delete = scan.findViewById(R.id.file_scan_delete);
        for (int i = 0; i < 300 && delete.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(1, ((ListView) scan.findViewById(R.id.file_scan_list)).getCount());
        delete.performClick();
        assertFalse(apk.exists());
        assertTrue(other.exists());
        assertEquals("ScanFile", shadowOf(app).getNextStartedActivity().getStringExtra("EXTRA_KEY_MODULE_NAME"));
    }
}

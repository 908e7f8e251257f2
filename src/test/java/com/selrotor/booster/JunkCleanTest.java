package com.selrotor.booster;

import static com.selrotor.booster.StartTest.await;
import static com.selrotor.booster.StartTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Junk clean (job 2): from the home jump through the scan, which finds the shared storage's junk
 * files through the bound JunkService, to the detail page whose Clean deletes them; and the rules
 * that sort what the scan finds.
 */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void jumpScansAndCleanDeletesTheJunk() throws Exception {
        File log = write(new File(root, "Download/crash.log"), 300);
        File cached = write(new File(root, "Movies/.cache/part.bin"), 500);
        write(new File(root, "Android/data/com.gone.app/files/a.dat"), 700);
        File kept = write(new File(root, "Download/notes.txt"), 200);

        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)
                .putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_JUNK")).setup();
        open(await(is(JunkScanActivity.class)));
        Activity detail = open(await(is(JunkCleanDetailActivity.class)));
        detail.findViewById(R.id.junk_detail_clean).performClick();
        Intent done = await(is(HomeActivity.class));

        assertFalse(log.exists());
        assertFalse(cached.exists());
        assertFalse(new File(root, "Android/data/com.gone.app").exists());
        assertTrue(kept.exists());
        assertEquals(app.getString(R.string.junk_detail_freed, new FileSizeFormatter(1500).text),
                done.getStringExtra("EXTRA_JUMP_TO_CLEAN_DONE_PAGE"));
    }

    @Test
    public void scanSortsJunkByKindAndLeavesKeptAndOrdinaryFiles() throws Exception {
        shadowOf(app.getPackageManager()).addPackage("com.example.chat");
        shadowOf(app.getPackageManager()).addPackage("com.example.kept");
        CleanPrefs.addIgnoredPackage("com.example.kept");
        write(new File(root, "Android/data/com.example.chat/cache/c.bin"), 400);
        write(new File(root, "Android/data/com.example.kept/cache/c.bin"), 300);
        write(new File(root, "Android/data/com.example.chat/files/logs/l.txt"), 100);
        write(new File(root, "Android/data/com.example.chat/files/db/keep.db"), 900);
        write(new File(root, "Download/old.apk"), 200);
        write(new File(root, "Download/photo.jpg"), 800);
        // Path-rule folders are measured whole, not file by file as well.
        write(new File(root, "LOST.DIR/f"), 50);

        final JunkCleanItem[] found = new JunkCleanItem[1];
        JunkCleanManager.getInstance().startScan(new JunkCleanManager.JunkCleanListener() {
            @Override
            public void onProgress(JunkCleanManager.JunkCleanResult result) {
            }

            @Override
            public void onFinished(JunkCleanItem item) {
                found[0] = item;
            }
        });
        for (int i = 0; i < 300 && found[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }

        JunkCleanManager.JunkCleanResult result = found[0].getResult();
        assertEquals("com.example.chat", found[0].getAppCaches().get(0).getPackageName());
        assertEquals(400, result.systemCacheSize);
        assertEquals(new File(root, "Android/data/com.example.chat/files/logs").getPath(), found[0].getAppJunk().get(0).getCachePath());
        assertEquals(100, result.appJunkSize);
        assertEquals(0, result.residualSize);
        assertEquals(Collections.singleton("apk"), found[0].getJunkFiles().keySet());
        assertEquals(250, result.cacheSize);
    }

    @Test
    public void noJunkGoesStraightToTheDonePage() throws Exception {
        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)
                .putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_JUNK")).setup();
        open(await(is(JunkScanActivity.class)));
        Intent next = await(is(JunkCleanDetailActivity.class).or(i -> i.hasExtra("EXTRA_KEY_MODULE_NAME")));
        assertEquals("JunkClean", next.getStringExtra("EXTRA_KEY_MODULE_NAME"));
    }

    private static File write(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    private static Predicate<Intent> is(Class<?> type) {
        return i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName());
    }
}

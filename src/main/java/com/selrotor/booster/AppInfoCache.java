/*
 * Loads a per-install id, install time and seed once per process and keeps them in static fields
 * for the getters. The static initializer calls loadOrCreate. If an AppBasicInfo file exists,
 * loadOrCreate parses it. On first run it builds the values from shared preferences, with random
 * fallbacks, then writes them to a temporary file that is renamed into place.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.UUID;

public class AppInfoCache {

    private static String installId = null;
    private static long installTime;
    /**
     * Holds a preference value, or when that is absent a random number from 0 to 999; zero if an
     * existing file could not be parsed.
     */
    private static int seed;

    static {
        // Runs on first use of the class, so AppContextHolder must already hold a context.
        loadOrCreate(AppContextHolder.getInstance().getContext());
    }

    public static int getSeed() {
        return seed;
    }

    public static String getInstallId() {
        return installId;
    }

    private static void loadOrCreate(Context context) {

        File baseFile = new File(context.getFilesDir(), "AppBasicInfo");

        if (!baseFile.exists()) {

            FileOutputStream fos = null;

            try {

                File tmpFile = new File(context.getFilesDir(), "AppBasicInfo.tmp");
                tmpFile.createNewFile();
                // Fills the static fields before any write, so this process has values even if
                // writing or renaming fails afterwards.
                initFromPreferences(context);

                fos = new FileOutputStream(tmpFile);

                StringBuilder sb = new StringBuilder();
                // The file holds three CRLF-terminated lines in id, time, seed order; for example,
                // id abc, time 5000 and seed 42 give abc\r\n5000\r\n42\r\n, which the reader below
                // splits back apart.
                sb.append(installId).append("\r\n").append(installTime).append("\r\n").append(seed).append("\r\n");

                fos.write(sb.toString().getBytes());
                fos.close();

                // The final name appears only after the content is written; if the rename fails
                // the base file still doesn't exist, so the next process start goes through
                // creation again.
                if (!tmpFile.renameTo(baseFile)) {
                    throw new IOException("rename failed");
                }

            } catch (IOException e) {

                Logger3.warn("updateShared", "updateSharedPreferencesFile Got exception:" + e.getMessage());

            } finally {

                if (fos != null) {

                    try {

                        fos.close();

                    } catch (IOException e) {

                        ThrowableExtension.printStackTrace(e);

                    }

                }

            }

        } else {

            FileInputStream fis = null;

            try {

                fis = new FileInputStream(baseFile);

                byte[] data = new byte[512];
                int dataLen = fis.read(data);

                String content = new String(data, 0, dataLen);

                // String.split drops the trailing empty string after the last CRLF, so a
                // well-formed file yields exactly three segments.
                String[] segs = content.split("" + '\r' + '\n');

                // With fewer segments, or when parsing throws, the fields keep their defaults of a
                // null id, zero time and zero seed.
                if (segs.length >= 3) {

                    installId = segs[0];
                    installTime = Long.parseLong(segs[1]);
                    seed = Integer.parseInt(segs[2]);

                }

            } catch (Exception e) {

                Logger3.warn("updateShared", "readBaseInfoFromFile Got exception:" + e.getMessage());

            } finally {

                if (fis != null) {

                    try {

                        fis.close();

                    } catch (IOException e) {

                        ThrowableExtension.printStackTrace(e);

                    }

                }

            }

        }

    }

    private static void initFromPreferences(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // Each missing preference falls back: an empty id becomes a random UUID, a zero time
        // becomes the current time, and a seed of -1 becomes a random 0 to 999 value.
        String tempId = sharedPreferences.getString("hs.app.application.installation_uuid", "");
        tempId = TextUtils.isEmpty(tempId) ? UUID.randomUUID().toString() : tempId;

        long tempTime = sharedPreferences.getLong("lib_app_install_time", 0);
        tempTime = tempTime == 0 ? System.currentTimeMillis() : tempTime;

        int tempSeed = sharedPreferences.getInt("hs.commons.config.Test_User_Token", -1);
        tempSeed = tempSeed == -1 ? new Random(System.currentTimeMillis()).nextInt(1000) : tempSeed;

        installId = tempId;
        installTime = tempTime;
        seed = tempSeed;

    }

}

package com.selrotor.booster;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Reads the ad framework's config files. A file saved in the app's files folder (a
 * downloaded config) is read before the copy bundled in the assets.
 */
public class FileUtils {

    /**
     * The file's bytes: the saved copy if there is one, else, when fromAssets, the bundled one.
     * Null when neither can be read.
     */
    public static byte[] readBytes(Context context, String name, boolean fromAssets) {
        File saved = new File(context.getFilesDir(), name);
        if (saved.isFile()) {
            try {
                return readAll(new FileInputStream(saved));
            } catch (IOException e) {
                AdLog.w("FileUtils", "cannot read " + saved + ": " + e.getMessage());
            }
        }
        if (fromAssets) {
            try {
                return readAll(context.getAssets().open(name));
            } catch (IOException e) {
                AdLog.w("FileUtils", "no asset " + name);
            }
        }
        return null;
    }

    /** The bundled JSON file ads/{name}.json as maps and lists; null when it is missing. */
    public static Map<String, Object> readJson(Context context, String name) {
        byte[] bytes = readBytes(context, "ads/" + name + ".json", true);
        return bytes != null ? JsonMapParser.parse(new String(bytes)) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}

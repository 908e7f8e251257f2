/*
 * Reads a whole file into a String, and writes a byte array over a file after creating its parent
 * directories.
 */
package com.selrotor.booster;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils2 {
    private static Boolean flag = null;

    /**
     * Allocates a buffer of the file's current length and issues a single read into it. The bytes
     * are decoded with the platform default charset. An IOException propagates to the caller.
     */
    public static String readFile(File file) throws IOException {
        BufferedInputStream bis;
        int length = (int) file.length();
        byte[] tmp = new byte[length];
        String prefJson;

        bis = new BufferedInputStream(new FileInputStream(file));
        bis.read(tmp, 0, length);
        bis.close();
        prefJson = new String(tmp);

        return prefJson;
    }

    /**
     * Returns false instead of throwing. On an IOException the stream is closed if it was opened,
     * and the file is deleted so a partly written copy is not kept.
     */
    public static boolean writeFile(String path, byte[] data) {
        FileOutputStream fos = null;
        boolean result = false;
        File file = new File(path);
        try {
            file.getParentFile().mkdirs();
            fos = new FileOutputStream(file, false);
            fos.write(data);
            fos.flush();
            fos.close();
            result = true;
        } catch (IOException e) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ep) {
                    ep.printStackTrace();
                }
            }

            file.delete();
        }

        return result;
    }
}

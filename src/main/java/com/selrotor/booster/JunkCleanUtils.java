package com.selrotor.booster;

import android.graphics.Color;

import java.io.File;

/**
 * Shared pieces of the junk clean screens: the colours that tell how much junk there is, and the
 * size and delete walks over files and folders.
 */
public class JunkCleanUtils {

    /** More than 10 MB: the scan screens turn orange (R.color.lk). */
    public static final int COLOR_MEDIUM = 0xFFFB8C00;
    /** More than 30 MB. */
    public static final int COLOR_HIGH = 0xFFF4511E;
    /** More than 70 MB: the scan screens turn red (R.color.le). */
    public static final int COLOR_HIGHEST = 0xFFE53935;

    private static final long MEDIUM_BYTES = 10L * 1024 * 1024;
    private static final long HIGH_BYTES = 30L * 1024 * 1024;
    private static final long HIGHEST_BYTES = 70L * 1024 * 1024;

    /**
     * The colour a category icon pulses to for its final size; white (the icons' own colour) while
     * the size is still small.
     */
    public static int getSizeColor(long size) {
        if (size > HIGHEST_BYTES) {
            return COLOR_HIGHEST;
        } else if (size > HIGH_BYTES) {
            return COLOR_HIGH;
        } else if (size > MEDIUM_BYTES) {
            return COLOR_MEDIUM;
        }
        return Color.WHITE;
    }

    /**
     * Bytes of a file, or of everything below a folder.
     */
    public static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Deletes a file, or a folder with everything below it. Returns the bytes that went away, so a
     * file that could not be deleted does not count as freed.
     */
    public static long delete(File file) {
        long freed = 0;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    freed += delete(child);
                }
            }
            file.delete();
            return freed;
        }
        long length = file.length();
        return file.delete() ? length : 0;
    }
}

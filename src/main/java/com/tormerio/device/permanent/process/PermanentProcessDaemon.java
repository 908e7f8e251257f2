package com.tormerio.device.permanent.process;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * Tells whether the app's main process is alive through a lock file: the main process takes an
 * exclusive lock on it and holds it as long as it lives; another process that cannot take the
 * lock knows the main process is running. The app calls these by reflection.
 */
public final class PermanentProcessDaemon {
    /** Held for the life of the process; released by the system when the process dies. */
    private static FileLock heldLock;

    private PermanentProcessDaemon() {
    }

    @SuppressWarnings("resource")
    private static synchronized boolean createAndLockFile(String path) {
        if (heldLock != null && heldLock.isValid()) {
            return true;
        }
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            FileChannel channel = new RandomAccessFile(file, "rw").getChannel();
            heldLock = channel.tryLock();
            if (heldLock == null) {
                channel.close();
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static synchronized boolean checkIfPermanentProcessAlive(String path) {
        // Opening and closing another channel on the file here would drop this process's own
        // lock (locks belong to the process), so a lock held here answers directly.
        if (heldLock != null && heldLock.isValid()) {
            return true;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "rw");
            FileLock lock = raf.getChannel().tryLock();
            if (lock == null) {
                return true;
            }
            lock.release();
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}

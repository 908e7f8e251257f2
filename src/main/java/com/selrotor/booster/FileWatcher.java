package com.selrotor.booster;

import android.os.FileObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Watches a folder tree for files coming and going. FileObserver sees one folder only, so every
 * folder of the tree gets its own observer, and folders created or moved in later are added as
 * they appear. Like the storage scan of SdCardMonitor it goes five levels deep.
 */
public class FileWatcher {
    public static final int WATCH_MASK = FileObserver.CREATE | FileObserver.DELETE | FileObserver.MOVED_FROM
            | FileObserver.MOVED_TO | FileObserver.MODIFY;

    private static final int MAX_DEPTH = 5;

    private final String rootPath;
    private final int mask;
    private final Map<String, FileObserver> observers = new HashMap<>();
    private FileEventListener listener;

    public FileWatcher(String rootPath, int mask) {
        this.rootPath = rootPath;
        this.mask = mask;
    }

    public void setListener(FileEventListener listener) {
        this.listener = listener;
    }

    public synchronized void startWatching() {
        watchTree(new File(rootPath), 0);
    }

    public synchronized void stopWatching() {
        for (FileObserver observer : observers.values()) {
            observer.stopWatching();
        }
        observers.clear();
    }

    /** Watches the folder and the folders below it, breadth first. */
    private void watchTree(File folder, int depth) {
        List<File> pending = new ArrayList<>();
        List<Integer> depths = new ArrayList<>();
        pending.add(folder);
        depths.add(depth);
        while (!pending.isEmpty()) {
            File dir = pending.remove(0);
            int level = depths.remove(0);
            if (!dir.isDirectory() || level > MAX_DEPTH || observers.containsKey(dir.getPath())) {
                continue;
            }
            FileObserver observer = new FolderObserver(dir.getPath(), level);
            observers.put(dir.getPath(), observer);
            observer.startWatching();
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        pending.add(child);
                        depths.add(level + 1);
                    }
                }
            }
        }
    }

    /** Stops watching the folder and the folders below it. */
    private synchronized void unwatch(String path) {
        Iterator<Map.Entry<String, FileObserver>> iterator = observers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, FileObserver> entry = iterator.next();
            if (entry.getKey().equals(path) || entry.getKey().startsWith(path + "/")) {
                entry.getValue().stopWatching();
                iterator.remove();
            }
        }
    }

    private class FolderObserver extends FileObserver {
        private final String folder;
        private final int depth;

        FolderObserver(String folder, int depth) {
            // The folder events are always needed to follow the tree, whatever the caller asked.
            super(folder, mask | FileObserver.CREATE | FileObserver.MOVED_TO | FileObserver.DELETE | FileObserver.MOVED_FROM);
            this.folder = folder;
            this.depth = depth;
        }

        @Override
        public void onEvent(int event, String name) {
            if (name == null) {
                return;
            }
            String path = folder + "/" + name;
            FileEventListener current = listener;
            switch (event & FileObserver.ALL_EVENTS) {
                case FileObserver.CREATE:
                    synchronized (FileWatcher.this) {
                        watchTree(new File(path), depth + 1);
                    }
                    if (current != null && (mask & FileObserver.CREATE) != 0) {
                        current.onFileCreated(path);
                    }
                    break;
                case FileObserver.MOVED_TO:
                    synchronized (FileWatcher.this) {
                        watchTree(new File(path), depth + 1);
                    }
                    if (current != null && (mask & FileObserver.MOVED_TO) != 0) {
                        current.onFileMovedTo(path);
                    }
                    break;
                case FileObserver.DELETE:
                    unwatch(path);
                    if (current != null && (mask & FileObserver.DELETE) != 0) {
                        current.onFileDeleted(path);
                    }
                    break;
                case FileObserver.MOVED_FROM:
                    unwatch(path);
                    if (current != null && (mask & FileObserver.MOVED_FROM) != 0) {
                        current.onFileMovedFrom(path);
                    }
                    break;
                case FileObserver.MODIFY:
                    if (current != null && (mask & FileObserver.MODIFY) != 0) {
                        current.onFileModified(path);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /** Told on the observer thread, with the full path of the file. */
    public interface FileEventListener {
        void onFileCreated(String path);

        void onFileMovedFrom(String path);

        void onFileDeleted(String path);

        void onFileMovedTo(String path);

        void onFileModified(String path);
    }
}

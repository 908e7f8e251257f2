/*
 * Hides and restores media files for a private box and keeps track of what is hidden. Photos are
 * moved into a dot-prefixed photo folder under the storage root, keeping their full original path
 * plus a .pmd suffix, while videos are renamed in place with .pmd and their new paths are recorded
 * in a JSON index file in the video folder. Hiding deletes the moved files' MediaStore rows in
 * batches; unhiding reverses the path mapping and asks the media scanner to add each restored file
 * again. Listings come from MediaStore queries for visible media, a walk of the photo folder or
 * the video index, and are grouped into FileFolder entries by parent path. Status events are
 * posted through each listener's Handler, while file-change events run directly on the calling
 * thread.
 */
package com.selrotor.booster;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.bridazo.test.module.safebox.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SafeBoxManager {

    /**
     * Receives "HIDE" or "UNHIDE" from notifyStatus, on the thread of the Handler it is registered
     * with.
     */
    public static interface StatusListener {
        void onStatus(String status);
    }

    public static interface FilesChangedListener {
        void onFilesChanged(List<FileInfo> files);
    }

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private volatile static SafeBoxManager instance;
    private String rootPath;
    private String photoDirPath;
    private String videoDirPath;
    /**
     * Built once when the class loads, so AppContext2 must already hold a context before the first
     * use of this class.
     */
    private static final String photoFolderSuffix = "/."+ AppContext2.getContext().getPackageName()+".photos";
    private static final String videoFolderSuffix = "/."+ AppContext2.getContext().getPackageName()+".videos";

    /**
     * Maps each status listener to the Handler its callbacks are posted to.
     */
    private final Map<StatusListener, Handler> listenerHandlers = new ConcurrentHashMap<StatusListener, Handler>();

    /**
     * Copy-on-write, so iteration in notifyFilesChanged works on a snapshot even if listeners
     * change meanwhile.
     */
    private final List<FilesChangedListener> listeners = new CopyOnWriteArrayList<FilesChangedListener>();

    /**
     * The root is external storage when mounted, otherwise the app's internal files folder; the
     * root and both hidden folders are created up front so later moves and index writes have a
     * target.
     */
    private SafeBoxManager() {
        if (FeatureSupport.isExternalStorageMounted()) {
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            rootPath = AppContext2.getContext().getFilesDir().getAbsolutePath();
        }
        createFolder(rootPath);
        photoDirPath = rootPath + photoFolderSuffix;
        createFolder(photoDirPath);
        videoDirPath = rootPath + videoFolderSuffix;
        createFolder(videoDirPath);
    }

    public static SafeBoxManager getInstance() {
        // The first check avoids locking once the instance exists; the second, under the lock,
        // stops two threads from each building one.
        if (instance == null) {
            synchronized (SafeBoxManager.class) {
                if (instance == null) {
                    instance = new SafeBoxManager();
                }
            }
        }
        return instance;
    }

    /**
     * Any type other than "FILE_TYPE_PHOTO", including null, lists videos.
     */
    public List<FileFolder> getFoldersByType(String defaultFileType) {
        if (TextUtils.equals(defaultFileType, "FILE_TYPE_PHOTO")) {
            return groupByFolder(queryPhotosFromMediaStore());
        } else {
            return groupByFolder(queryVideosFromMediaStore());
        }
    }

    /**
     * Lists visible photos from MediaStore, newest modification date first, as FileInfo entries of
     * photo type.
     */
    private List<FileInfo> queryPhotosFromMediaStore() {
        List<FileInfo> result = new ArrayList<FileInfo>();
        Cursor cursor = null;
        try {
            cursor = AppContext2.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
            // A null cursor skips the loop and gives an empty list.
            while (cursor != null && cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String data = cursor.getString(columnIndex);
                int columnIndex2 = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
                long lastModified = cursor.getLong(columnIndex2);
                result.add(new FileInfo(data, "FILE_TYPE_PHOTO", lastModified));
            }
        } catch (Exception e) {
            // On any error the rows read so far are still returned; the cursor is closed in both
            // cases.
            ThrowableExtension.YP(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Same as the photo query but over the video table, newest first, producing video-type
     * entries.
     */
    private List<FileInfo> queryVideosFromMediaStore() {
        List<FileInfo> result = new ArrayList<FileInfo>();
        Cursor cursor = null;
        try {
            cursor = AppContext2.getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
            while (cursor != null && cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                String data = cursor.getString(columnIndex);
                int columnIndex2 = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
                long lastModified = cursor.getLong(columnIndex2);
                result.add(new FileInfo(data, "FILE_TYPE_VIDEO", lastModified));
            }
        } catch (Exception e) {
            ThrowableExtension.YP(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Walks the whole photo folder, so every file found there, at any depth, counts as a hidden
     * photo.
     */
    public List<FileFolder> getHiddenPhotoFolders() {
        ArrayList<FileInfo> result = new ArrayList<FileInfo>();
        collectFiles(new File(photoDirPath), result);
        Collections.sort(result);
        return groupByFolder(result);
    }

    public List<FileFolder> getHiddenVideoFolders() {
        List<FileInfo> result = new ArrayList<FileInfo>();
        // Descending fake timestamps keep the index order after sorting
        long lastModified = Long.MAX_VALUE;
        // The index stores the renamed .pmd paths of hidden videos, newest first.
        JSONArray paths = loadHiddenIndex();
        for (int i = 0; i < paths.length(); i++) {
            result.add(new FileInfo(paths.optString(i), "FILE_TYPE_VIDEO", lastModified--));
        }
        Collections.sort(result);
        return groupByFolder(result);
    }

    /**
     * Depth-first walk; list() returns null for a non-directory or on an I/O error, and then
     * nothing is added.
     */
    private void collectFiles(File folder, List<FileInfo> result) {
        String[] names = folder.list();
        if (names != null) {
            for (String name : names) {
                File child = new File(folder, name);
                if (child.isDirectory()) {
                    collectFiles(child, result);
                } else {
                    result.add(new FileInfo(child.getAbsolutePath(), "FILE_TYPE_PHOTO", child.lastModified()));
                }
            }
        }
    }

    /**
     * Returns how many files were hidden; failures are skipped without stopping the loop.
     */
    public int hideFiles(List<FileInfo> allFiles) {
        // Sorts the caller's list in place by FileInfo's natural order.
        Collections.sort(allFiles);
        List<String> hiddenPhotoPaths = new ArrayList<String>();
        List<String> hiddenVideoPaths = new ArrayList<String>();
        List<String> newHiddenVideoPaths = new ArrayList<String>();
        int hiddenCount = 0;
        int hiddenVideoCount = 0;
        for (FileInfo info : allFiles) {
            // The name field carries the file type string here, and any other value is ignored.
            switch (info.name) {
                case "FILE_TYPE_PHOTO":
                    // The whole original path is mirrored below the photo folder, e.g. P plus
                    // /storage/DCIM/a.jpg gives P/storage/DCIM/a.jpg.pmd, which unhideFiles turns
                    // back by stripping both ends.
                    String hiddenPath = photoDirPath + info.path + ".pmd";
                    createFolder(new File(hiddenPath).getParentFile().getAbsolutePath());
                    File target = new File(hiddenPath);
                    File source = new File(info.path);
                    // A rename can fail, for example across filesystems, so copying then deleting
                    // the original is tried next.
                    if (source.renameTo(target)) {
                        hiddenPhotoPaths.add(info.path);
                        hiddenCount++;
                    } else {
                        try {
                            FeatureSupport.copyFile(new File(info.path), new File(hiddenPath));
                            deletePath(info.path);
                            hiddenPhotoPaths.add(info.path);
                            hiddenCount++;
                        } catch (Exception e2) {
                            ThrowableExtension.YP(e2);
                        }
                    }
                    // Every 50 hidden photos their MediaStore rows are deleted and the batch
                    // cleared, keeping each delete's argument list bounded; the rest are flushed
                    // after the loop.
                    if (hiddenPhotoPaths.size() < 50) {
                        break;
                    } else {
                        deleteMediaRecords(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, hiddenPhotoPaths);
                        hiddenPhotoPaths.clear();
                        break;
                    }
                case "FILE_TYPE_VIDEO":
                    // Videos stay in place and are only renamed; their paths go to the hidden index
                    String hiddenPath2 = info.path + ".pmd";
                    createFolder(new File(hiddenPath2).getParentFile().getAbsolutePath());
                    File target2 = new File(hiddenPath2);
                    File source2 = new File(info.path);
                    // Only a successful rename counts; there is no copy fallback, and the new .pmd
                    // path is what goes into the index.
                    if (source2.renameTo(target2)) {
                        hiddenVideoPaths.add(info.path);
                        hiddenVideoCount++;
                        newHiddenVideoPaths.add(hiddenPath2);
                    }
                    if (hiddenVideoPaths.size() < 50) {
                        break;
                    } else {
                        deleteMediaRecords(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, hiddenVideoPaths);
                        hiddenVideoPaths.clear();
                        break;
                    }
            }
        }
        // Written once after the loop, with the new paths placed ahead of the old ones.
        addToHiddenIndex(newHiddenVideoPaths);
        // Removes the rows of the last partial batches, which hold fewer than 50 paths.
        deleteMediaRecords(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, hiddenPhotoPaths);
        deleteMediaRecords(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, hiddenVideoPaths);
        // Listeners hear nothing when every file failed.
        if (hiddenCount + hiddenVideoCount > 0) {
            notifyStatus("HIDE");
        }
        return hiddenCount + hiddenVideoCount;
    }

    public int unhideFile(FileInfo file) {
        List<FileInfo> files = new ArrayList<FileInfo>();
        files.add(file);
        return unhideFiles(files);
    }

    /**
     * Returns how many files were restored; each restored file is re-announced to the media
     * scanner.
     */
    public int unhideFiles(List<FileInfo> allFiles) {
        List<FileInfo> unhiddenFiles = new ArrayList<FileInfo>();
        int unhiddenCount = 0;
        int unhiddenVideoCount = 0;
        List<String> unhiddenVideoPaths = new ArrayList<String>();
        for (FileInfo info : allFiles) {
            switch (info.name) {
                case "FILE_TYPE_PHOTO":
                    // Strips the photo folder prefix and the .pmd suffix, e.g.
                    // P/storage/DCIM/a.jpg.pmd gives /storage/DCIM/a.jpg.
                    String originPath = info.path.substring(photoDirPath.length(), info.path.length() - ".pmd".length());
                    createParentFolders(originPath);
                    File target = new File(originPath);
                    File source = new File(info.path);
                    if (source.renameTo(target)) {
                        scanMediaFile(originPath);
                        unhiddenCount++;
                    } else {
                        try {
                            FeatureSupport.copyFile(new File(info.path), new File(originPath));
                            deletePath(info.path);
                            scanMediaFile(originPath);
                            unhiddenCount++;
                            unhiddenFiles.add(info);
                        } catch (IOException e) {
                            ThrowableExtension.YP(e);
                            Logger3.log("SafeLog.SafeBox", "SafeBoxManager unHideFiles() else e.toString() = " + e.toString());
                        }
                    }
                    break;
                case "FILE_TYPE_VIDEO":
                    // Videos were renamed in place, so only the .pmd suffix is stripped.
                    String originPath2 = info.path.substring(0, info.path.length() - ".pmd".length());
                    createParentFolders(originPath2);
                    File target2 = new File(originPath2);
                    File source2 = new File(info.path);
                    if (source2.renameTo(target2)) {
                        scanMediaFile(originPath2);
                        unhiddenVideoCount++;
                        // The index holds .pmd paths, so the entry is removed by the hidden path,
                        // not the restored one.
                        unhiddenVideoPaths.add(info.path);
                    }
                    break;
            }
        }
        removeFromHiddenIndex(unhiddenVideoPaths);
        // Both notifications are skipped when nothing was restored.
        if (unhiddenCount + unhiddenVideoCount > 0) {
            notifyStatus("UNHIDE");
            notifyFilesChanged(unhiddenFiles);
        }
        return unhiddenCount + unhiddenVideoCount;
    }

    /**
     * Creates the folders above originPath, first prefixing the root when the path does not
     * contain it; e.g. /r/DCIM/a.jpg splits into "", r, DCIM, a.jpg and gives /r/DCIM/.
     */
    private void createParentFolders(String originPath) {
        if (!originPath.contains(rootPath)) {
            originPath = rootPath + originPath;
            Logger3.log("SafeLog.SafeBox", "SafeBoxManager unHideFiles() environmentBasePath = " + rootPath + " The Finished originPath = " + originPath);
        }
        String[] split = originPath.split("/");
        StringBuilder folderPath = new StringBuilder();
        for (int i = 0; i < split.length - 1; i++) {
            folderPath.append(split[i]);
            folderPath.append("/");
        }
        File folderFile = new File(folderPath.toString());
        if (!folderFile.exists()) {
            boolean mkDirs = folderFile.mkdirs();
            Logger3.log("SafeLog.SafeBox", "SafeBoxManager judgeLocationAndExist() folderFile is not exist. folderFile.mkDirs() = " + mkDirs);
        }
    }

    public void deleteFile(FileInfo file) {
        List<FileInfo> files = new ArrayList<FileInfo>();
        files.add(file);
        deleteFiles(files);
    }

    /**
     * Deletes each file by path, drops deleted videos from the index and then notifies listeners
     * with the full input list.
     */
    public void deleteFiles(List<FileInfo> allFiles) {
        List<String> deletedVideoPaths = new ArrayList<String>();
        for (FileInfo info : allFiles) {
            switch (info.name) {
                case "FILE_TYPE_PHOTO":
                    deletePath(info.path);
                    break;
                case "FILE_TYPE_VIDEO":
                    deletePath(info.path);
                    deletedVideoPaths.add(info.path);
                    break;
            }
        }
        removeFromHiddenIndex(deletedVideoPaths);
        notifyFilesChanged(allFiles);
    }


    /**
     * An empty path or a missing file is ignored, and the delete result is not checked.
     */
    public void deletePath(String path) {
        File file;
        if (!TextUtils.isEmpty(path) && (file = new File(path)).exists()) {
            file.delete();
        }
    }

    /**
     * Creates the folder and any missing parents; an existing folder is left as is and a failure
     * is only logged.
     */
    private void createFolder(String path) {
        File file = new File(path);
        if (!file.exists()) {
            boolean result = file.mkdirs();
            if (result) {
                Logger3.log("SafeLog.SafeBox", "createFileFolder() make dir success");
            } else {
                Logger3.log("SafeLog.SafeBox", "createFileFolder() make dir failed");
            }
        }
    }

    /**
     * Groups files by parent path; the LinkedHashMap keeps folders in order of their first file,
     * e.g. a in /x, b in /y, c in /x gives /x with a and c, then /y with b.
     */
    private List<FileFolder> groupByFolder(List<FileInfo> allFiles) {
        Map<String, FileFolder> folderMap = new LinkedHashMap<String, FileFolder>();
        for (FileInfo info : allFiles) {
            FileFolder folder = folderMap.get(info.parentPath);
            if (folder == null) {
                folder = new FileFolder();
                folder.path = info.parentPath;
                folderMap.put(info.parentPath, folder);
            }
            folder.files.add(info);
        }
        List<FileFolder> result = new ArrayList<FileFolder>();
        Iterator<Map.Entry<String, FileFolder>> it = folderMap.entrySet().iterator();
        while (true) {
            if (it.hasNext()) {
                Map.Entry<String, FileFolder> entry = it.next();
                result.add(entry.getValue());
            } else {
                return result;
            }
        }
    }

    /**
     * Builds one placeholder per path, e.g. three paths give (?, ?, ?); an empty list is skipped
     * so no empty clause is sent.
     */
    private void deleteMediaRecords(Uri uri, List<String> paths) {
        if (!paths.isEmpty()) {
            StringBuilder where = new StringBuilder();
            where.append("(");
            for (String path : paths) {
                // Anything beyond the opening bracket means a placeholder is already there, so a
                // separator goes first.
                if (where.length() > 1) {
                    where.append(", ");
                }
                where.append("?");
            }
            where.append(")");
            try {
                // Deletes rows whose DATA column matches any path; errors are passed on and
                // otherwise ignored.
                AppContext2.getContext().getContentResolver().delete(uri, MediaStore.Images.Media.DATA + " in " + where.toString(),
                        paths.toArray(new String[paths.size()]));
            } catch (Exception e) {
                ThrowableExtension.YP(e);
            }
        }
    }

    // The hidden video paths are kept as a JSON array in the ".vi" file of the video folder
    private JSONArray loadHiddenIndex() {
        // A missing file, a read error or invalid JSON each leave the empty array, so callers
        // always get a usable array.
        String indexPath = videoDirPath + "/.vi";
        File indexFile = new File(indexPath);
        JSONArray array = new JSONArray();
        if (indexFile.exists()) {
            try {
                String content = FeatureSupport.readFileText(indexPath);
                try {
                    array = new JSONArray(content);
                } catch (JSONException e) {
                    ThrowableExtension.YP(e);
                }
            } catch (IOException e2) {
                ThrowableExtension.YP(e2);
            }
        }
        return array;
    }

    /**
     * Rewrites the index with the new paths first, followed by all existing entries.
     */
    private void addToHiddenIndex(List<String> paths) {
        JSONArray jsonArray = loadHiddenIndex();
        JSONArray newArray = new JSONArray();
        for (int i = 0; i < paths.size(); i++) {
            newArray.put(paths.get(i));
        }
        for (int i2 = 0; i2 < jsonArray.length(); i2++) {
            newArray.put(jsonArray.optString(i2));
        }
        saveHiddenIndex(newArray);
    }

    /**
     * Rewrites the index without any path in pathsToRemove, keeping the others in their order.
     */
    private void removeFromHiddenIndex(List<String> pathsToRemove) {
        JSONArray oldArray = loadHiddenIndex();
        JSONArray newArray = new JSONArray();
        for (int i = 0; i < oldArray.length(); i++) {
            String path = oldArray.optString(i);
            if (!pathsToRemove.contains(path)) {
                newArray.put(path);
            }
        }
        saveHiddenIndex(newArray);
    }

    /**
     * Overwrites the whole index file with the array's JSON text in the default charset.
     */
    private void saveHiddenIndex(JSONArray array) {
        String indexPath = videoDirPath + "/.vi";
        String content = array.toString();
        try {
            FileOutputStream fos = new FileOutputStream(new File(indexPath));
            OutputStreamWriter writer = new OutputStreamWriter(fos);
            writer.write(content);
            writer.close();
        } catch (IOException e) {
            ThrowableExtension.YP(e);
        }
    }

    /**
     * Asks the media scanner to index the restored file again so it shows up in MediaStore.
     */
    private void scanMediaFile(String path) {
        Uri uri = Uri.parse("file://" + path);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        AppContext2.getContext().sendBroadcast(intent);
    }

    /**
     * Each listener's callback is posted to its own Handler, so it runs later on that Handler's
     * thread, not inside this call.
     */
    private void notifyStatus(final String status) {
        synchronized (listenerHandlers) {
            for (final StatusListener listener : listenerHandlers.keySet()) {
                Handler handler = listenerHandlers.get(listener);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStatus(status);
                    }
                });
            }
        }
    }

    /**
     * Listeners are called synchronously on the thread that changed the files.
     */
    private void notifyFilesChanged(List<FileInfo> files) {
        synchronized (listeners) {
            for (FilesChangedListener listener : listeners) {
                listener.onFilesChanged(files);
            }
        }
    }
}

/*
 * Singleton that downloads resources into named folders under the resource directory and cleans
 * them up. init must run first: it keeps the context and creates a four-worker TaskDispatcher.
 * Downloads and folder deletion are posted to TaskExecutor's serial queue. As a result, a delete
 * runs only after earlier download requests have queued their items, and it can cancel them by
 * folder tag. Listing folders and clearing unused files run on the caller's thread.
 */
package com.selrotor.booster;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.vallara.autopilot.core.resource.Resource;

public class ResourceManager {
    @SuppressLint("StaticFieldLeak")
    private static final ResourceManager instance= new ResourceManager();
    public static ResourceManager getInstance() { return instance; }

    private Context appContext = null;
    private TaskDispatcher threadPool;

    private ResourceManager() {
    }

    /**
     * Only the first call takes effect; a later context is ignored and the thread pool is never
     * recreated.
     */
    public void init(Context context) {
        if(appContext == null){
            appContext = context;
            threadPool = new TaskDispatcher(4);
        }
    }

    /**
     * Returns at once. The callback runs from the success callback of whichever pending download
     * finishes last.
     */
    public void downloadResources(final List<Resource> arg, final String directoryName, final Runnable callback) {
        TaskExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                downloadResourcesTo(arg, directoryName, callback);
            }
        });
    }

    private void downloadResourcesTo(List<Resource> arg, String directoryName, Runnable callback) {
        // An empty folder name skips everything, and a folder that cannot be created drops the
        // whole request.
        if (!TextUtils.isEmpty(directoryName)) {
            File resourceDir = new File(Resource.getResourceDir(appContext), directoryName);
            if (!resourceDir.exists() && !resourceDir.mkdirs()) {
                return;
            }

            // pendingTasks holds items still downloading and is shared with their callbacks, which
            // may run on other threads, so every access is synchronized; an item leaves it only on
            // success.
            final Set<ResourceDownloadItem> pendingTasks = new HashSet<>();
            final List<ResourceDownloadItem> queuedItems = new ArrayList<>();
            // Assumes a non-null list; each resource that is not type 2 and not yet on disk
            // becomes one item.
            for (final Resource resource : arg) {
                // type 2 resources are not downloaded
                if (resource.getResourceType() != 2) {
                    // The file path comes from getDownloadPath(). directoryName is used only to create the
                    // folder and as the task tag.
                    File resourceFile = new File(resource.getDownloadPath());
                    // A file already at the download path is skipped, so finished downloads are
                    // not repeated.
                    if (!resourceFile.exists()) {
                        final ResourceDownloadItem item = new ResourceDownloadItem(resource, resourceFile.getPath());
                        final File targetFile = resourceFile;
                        item.setCallback(new TaskCallback() {
                            @Override
                            public void onSuccess() {
                                boolean allDone;
                                synchronized (pendingTasks) {
                                    // remove must succeed and leave the set empty, so only the
                                    // callback that removes the last item sees allDone. E.g. with
                                    // three items, the third success empties the set and runs the
                                    // callback once.
                                    allDone = pendingTasks.remove(item) && pendingTasks.isEmpty();
                                }
                                if (allDone && callback != null) {
                                    callback.run();
                                }
                                Logger2.logDebug("Autopilot-Resource", "Download resource(" + resource.getDownloadUrl() + ") to file(" + targetFile.getPath() + ") succeed");
                            }

                            @Override
                            public void onFailure(TaskError e) {
                                Logger2.logDebug("Autopilot-Resource", "Download resource(" + resource.getDownloadUrl() + ") to file(" + targetFile.getPath() + ") failed : " + e);
                            }
                        });
                        // The tag lets deleteResourceFolder cancel this folder's queued downloads.
                        item.setTag(directoryName);
                        synchronized (pendingTasks) {
                            pendingTasks.add(item);
                        }
                        queuedItems.add(item);
                    }
                }
            }
            // Items are enqueued only after all of them are in pendingTasks. Otherwise an early
            // finisher could empty the set and fire the callback while others are still being
            // added.
            for (ResourceDownloadItem queued : queuedItems) {
                threadPool.enqueue(queued);
            }
        }
    }

    public void deleteResourceFolder(final String directoryName) {
        TaskExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(directoryName)) {
                    // Cancels the downloads tagged with this folder name before removing the
                    // folder tree.
                    threadPool.cancelByTag(directoryName);
                    deleteRecursively(new File(Resource.getResourceDir(appContext), directoryName));
                }
            }
        });
    }

    /**
     * Returns the names of direct subfolders of the resource directory; if that directory does not
     * exist, the list is empty.
     */
    public ArrayList<String> listResourceFolders() {
        ArrayList<String> folderNames = new ArrayList<>();
        File baseFile = new File(Resource.getResourceDir(appContext));
        if (baseFile.exists()) {
            for (File f : baseFile.listFiles()) {
                if (f.exists() && f.isDirectory()) {
                    folderNames.add(f.getName());
                }
            }
        }
        Logger2.logDebug("Autopilot-Resource", "scanResourceFolders folders = " + folderNames.toString());

        return folderNames;
    }


    /**
     * Deletes files in each top-level folder whose absolute path is not among the getDownloadPath() paths in
     * use. Paths match as exact strings.
     */
    public boolean clearUnusedResources(List<Resource> usingResources) {
        // Empty download paths are left out of the keep set; the rest are matched against absolute
        // paths below.
        HashSet<String> usingFilePaths = new HashSet<>();
        for (Resource resource : usingResources) {
            if (!TextUtils.isEmpty(resource.getDownloadPath())) {
                usingFilePaths.add(resource.getDownloadPath());
            }
        }
        boolean isSuccess = true;
        File baseFile = new File(Resource.getResourceDir(appContext));
        if (baseFile.exists()) {
            File[] fileList = baseFile.listFiles();
            // Plain files lying directly in the resource directory are also handed over, but
            // clearChildFiles ignores anything that is not a directory. Only files one level
            // inside each folder are examined, and nested folders are left alone.
            for (File childFile : fileList) {
                if (!clearChildFiles(usingFilePaths, childFile)) {
                    Logger2.logError("Autopilot-Resource", "clearUselessResourceCache fail path = " + childFile.getAbsolutePath());
                    isSuccess = false;
                }
            }
        }
        return isSuccess;
    }

    private boolean clearChildFiles(HashSet<String> usingFilePaths, File file) {
        if (file.exists() && file.isDirectory()) {
            File[] childFiles = file.listFiles();
            for (File childFile : childFiles) {
                if (childFile.isFile() && !usingFilePaths.contains(childFile.getAbsolutePath())) {
                    Logger2.logDebug("Autopilot-Resource", "clearChildPathResources file = " + childFile.getAbsolutePath());
                    // A failed delete is only logged and does not change the return value.
                    if (!childFile.delete()) {
                        Logger2.logError("Autopilot-Resource", "clearChildPathResources fail file = " + childFile.getAbsolutePath());
                    }
                }
            }
        }
        return true;
    }

    /**
     * Works depth-first, deleting children before their parent, since File.delete cannot remove a
     * non-empty directory.
     */
    private void deleteRecursively(File f) {
        if (f.isDirectory()) {
            for (File c : f.listFiles())
                deleteRecursively(c);
        }
        //noinspection ResultOfMethodCallIgnored
        f.delete();
    }

}

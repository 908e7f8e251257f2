/*
 * Downloads one resource to a target path. The body first goes to a temporary sibling file. If the
 * resource has a checksum, the file's MD5 is compared with it. The file is renamed into place only
 * after passing. Results reach the task group through succeed or fail, and cancel also stops the
 * HTTP request once it exists.
 */
package com.selrotor.booster;

import android.text.TextUtils;

import java.io.File;

import net.vallara.autopilot.core.resource.Resource;

public class ResourceDownloadTask extends TaskGroup {
    private Resource resource;
    private String targetPath;
    private HttpRequest downloader;

    ResourceDownloadTask(Resource arg, String targetPath) {
        this.resource = arg;
        this.targetPath = targetPath;
    }

    Resource getResource() {
        return resource;
    }

    String getTargetPath() {
        return targetPath;
    }

    @Override
    protected void execute() {
        // An empty URL fails at once, without creating a request or a file.
        if (TextUtils.isEmpty(resource.getDownloadUrl())) {
            fail(new TaskError(-1, "Resource's url is empty"));
            return;
        }

        downloader = new HttpRequest(resource.getDownloadUrl());
        // Writing under a temporary name keeps partial or mismatched downloads off the final path,
        // which ResourceManager checks for existence to decide whether to download.
        final File targetFile = new File(targetPath + ".resource_download_tmp");
        downloader.setDownloadFile(targetFile);
        downloader.setCompleteListener(new HttpRequest.CompleteListener() {
            @Override
            public void onComplete(HttpRequest http) {
                TaskError error = null;
                if (http.isSuccessful()) {
                    // With no checksum, any successful response is accepted as is.
                    if (!TextUtils.isEmpty(resource.getChecksum())) {
                        String targetMd5 = Md5Util.fileMd5(targetFile.getAbsolutePath());
                        if (!TextUtils.equals(resource.getChecksum(), targetMd5)) {
                            error = new TaskError(-1, "The download file's md5 != checksum(" + resource.getChecksum() + ")");
                        }
                    }

                    if (error == null) {
                        if (targetFile.renameTo(new File(targetPath))) {
                            succeed();
                            return;
                        }
                        error = new TaskError(-1, "Rename from (" + targetFile.getAbsolutePath() + ") to (" + targetPath + ") failed");
                    }
                } else {
                    error = new TaskError(-1, "download failed with response code '" + http.getResponseCode() + "'");
                }

                // Reached on a bad status, a checksum mismatch or a failed rename; each case
                // removes the temporary file before failing.
                targetFile.delete();
                fail(error);
            }

            @Override
            public void onError(HttpRequest http, TaskError e) {
                fail(e);
            }
        });

        downloader.startAsync();
    }

    @Override
    protected void cancel() {
        // downloader is null when execute has not run or returned early for an empty URL.
        if (downloader != null) {
            downloader.cancel();
        }
        super.cancel();
    }

}

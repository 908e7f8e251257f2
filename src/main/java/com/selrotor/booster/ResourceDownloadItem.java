/*
 * Wraps a ResourceDownloadTask as a Task. canMerge reports true only for another
 * ResourceDownloadItem with the same target path and the same download URL.
 */
package com.selrotor.booster;

import android.text.TextUtils;

import net.vallara.autopilot.core.resource.Resource;

class ResourceDownloadItem extends Task {

    ResourceDownloadItem(Resource resource, String path) {
        super(new ResourceDownloadTask(resource, path));
    }

    @Override
    public boolean canMerge(Task obj) {
        boolean canMerge = false;
        if (obj instanceof ResourceDownloadItem) {
            ResourceDownloadItem other = (ResourceDownloadItem) obj;
            // TextUtils.equals treats two nulls as equal, so items whose URLs are both null still
            // match when their paths are equal.
            canMerge = TextUtils.equals(release(), other.release()) && TextUtils.equals(getResource().getDownloadUrl(), other.getResource().getDownloadUrl());
        }
        return canMerge;
    }

    private String release() {
        return ((ResourceDownloadTask) group).getTargetPath();
    }

    private Resource getResource() {
        return ((ResourceDownloadTask) group).getResource();
    }

}

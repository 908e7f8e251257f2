/*
 * Receives scan events from the remote cleaning service for one run, grouping found files by
 * extension and forwarding each event to the CacheCleanManager held through the connection
 * callback. When the scan completes it sorts each group and hands the map to dispatchResult;
 * completion and error both unbind the connector afterwards.
 */
package com.selrotor.booster;

import android.os.RemoteException;

import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ScanResultCallback extends CacheCleanServiceInterface.CacheCleanServiceStub
{
    final ServiceConnectionCallback connectionCallback;
    /**
     * Filled during the scan and passed to listeners as this same instance.
     */
    Map<String, List<HSCommonFileCache>> foundFiles;
    
    ScanResultCallback(ServiceConnectionCallback callback) {
        super();
        foundFiles = new HashMap<String, List<HSCommonFileCache>>();
        connectionCallback = callback;
    }
    
    @Override
    public void onFinished() throws RemoteException {
        // Only a progress notice; the run stays active until onScanCompleted or onScanError.
        connectionCallback.manager.notifyCompleted();
    }
    
    @Override
    public void onFileFound(final int current, final int total, final HSCommonFileCache cacheFile) throws RemoteException {
        // Groups found files by extension. A key's list is created on its first file.
        String key = cacheFile.getExtension();
        List<HSCommonFileCache> cacheFileList = foundFiles.get(key);
        if (cacheFileList == null) {
            cacheFileList = new ArrayList<HSCommonFileCache>();
        }
        cacheFileList.add(cacheFile);
        // Storing is needed for a newly created list; for an existing one it just maps the key to
        // the same list again.
        foundFiles.put(key, cacheFileList);
        connectionCallback.manager.dispatchFileFound(current, total, cacheFile);
    }
    
    @Override
    public void onScanCompleted(final long totalSize) throws RemoteException {
        // Each group is sorted in place, largest file first, so listeners get the same map
        // instance already ordered.
        for (final List<HSCommonFileCache> cacheFileList : foundFiles.values()) {
            Collections.sort(cacheFileList, new CacheSizeComparator(this));
        }
        connectionCallback.manager.dispatchResult(foundFiles, totalSize);
        // Unbinds even when dispatchResult ignored the result because the run had already ended.
        connectionCallback.connector.disconnect();
    }
    
    @Override
    public void onScanError(final int error, final String message) throws RemoteException {
        connectionCallback.manager.dispatchError(error, message);
        connectionCallback.connector.disconnect();
    }
    
}

/*
 * Handles the binding opened by startClean: if the run is still active it starts the remote scan
 * with the stored options and a fresh ScanResultCallback, otherwise it unbinds.
 */
package com.selrotor.booster;

import android.os.IBinder;

import java.util.List;

class ServiceConnectionCallback implements RemoteServiceConnector.ConnectionListener
{
    final CacheCleanManager manager;
    final RemoteServiceConnector connector;
    final boolean flag;
    final List pathList;
    final long limit;

    ServiceConnectionCallback(CacheCleanManager cacheCleanManager, RemoteServiceConnector serviceConnector, boolean junkCacheOnly, List ignoredList, long minFileSize) {
        this.manager = cacheCleanManager;
        this.connector = serviceConnector;
        this.flag = junkCacheOnly;
        this.pathList = ignoredList;
        this.limit = minFileSize;
    }
    
    @Override
    public void onConnected(final IBinder binder) {
        // A cancel between startClean and this connection clears the flag, so the scan is not
        // started.
        if (!this.manager.running.get()) {
            this.connector.disconnect();
            return;
        }
        try {
            this.manager.serviceCallback = new ScanResultCallback(this);
            CacheServiceLocator.CacheServiceProxy.wrap(binder).startClean(flag, pathList, limit, manager.serviceCallback);
        }
        catch (final Exception e) {
            // A failure starting the scan ends the run with error 4 and the exception's message.
            this.manager.dispatchError(4, e.getMessage());
            this.connector.disconnect();
        }
    }
    
    @Override
    public void onDisconnected() {
        // Losing the service ends an active run with error 5; after a terminal event this dispatch
        // does nothing.
        this.manager.dispatchError(5, "Service Disconnected");
        this.connector.disconnect();
    }
}

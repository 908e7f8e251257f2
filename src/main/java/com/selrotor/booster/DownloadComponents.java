/*
 * Holds the download system's shared collaborators, executors and numeric limits in one object and
 * hands each out through a getter, so callers fetch dependencies from a single place instead of
 * keeping their own references.
 */
package com.selrotor.booster;

import android.content.Context;

import java.util.concurrent.ExecutorService;

public class DownloadComponents {
    private Context appContext;
    private DownloadInfoStore infoStore;
    private ConnectionFactory connectionFactory;
    private DbFactory dbFactory;
    private NetworkFactory networkFactory;
    private ValueResolver valueResolver;
    /**
     * Two separate pools: getBackgroundExecutor and getDownloadExecutor return different fields,
     * so callers must pick the one matching their work.
     */
    private ExecutorService backgroundExecutor;
    private ExecutorService downloadExecutor;
    /**
     * maxRunning and maxRetries are plain ints handed to callers; no range is checked here.
     */
    private int maxRunning;
    private ByteCounter byteCounter;
    private ErrorHandler errorHandler;
    private int maxRetries;

    public Context getAppContext() {
        return appContext;
    }

    public DownloadInfoStore getInfoStore() {
        return infoStore;
    }

    public ConnectionFactory getConnectionFactory() {
        return connectionFactory;
    }

    public ValueResolver getValueResolver() {
        return valueResolver;
    }

    public DbFactory getDbFactory() {
        return dbFactory;
    }

    public NetworkFactory getNetworkFactory() {
        return networkFactory;
    }

    public ExecutorService getBackgroundExecutor() {
        return backgroundExecutor;
    }

    public ExecutorService getDownloadExecutor() {
        return downloadExecutor;
    }

    public int getMaxRunning() {
        return maxRunning;
    }

    public ByteCounter getByteCounter() {
        return byteCounter;
    }

    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    public int getMaxRetries() {
        return maxRetries;
    }
}

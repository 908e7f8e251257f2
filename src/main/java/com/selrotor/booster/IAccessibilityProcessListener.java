package com.selrotor.booster;

import android.os.RemoteException;

/**
 * Told how a ClearCacheController job over several packages goes. The methods may throw
 * RemoteException so that an implementation can pass the calls on to another process.
 */
public interface IAccessibilityProcessListener {

    void onStart() throws RemoteException;

    /**
     * processed of total packages are done; packageName is the one just finished.
     */
    void onProgress(int processed, int total, String packageName) throws RemoteException;

    void onComplete() throws RemoteException;

    /**
     * 1 cancelled, 2 already running, 3 nothing to process, 4 accessibility unavailable, or the
     * processor's own code.
     */
    void onError(int code, String message) throws RemoteException;
}

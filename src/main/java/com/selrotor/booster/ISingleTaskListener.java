package com.selrotor.booster;

import android.os.RemoteException;

/**
 * Told how a ClearCacheController task on one package ended. The methods may throw
 * RemoteException so that an implementation can pass the calls on to another process.
 */
public interface ISingleTaskListener {

    void onSucceeded() throws RemoteException;

    /**
     * 1 cancelled, 2 already running, 5 Settings did not come up, 6 timed out.
     */
    void onFailed(int error, String cause) throws RemoteException;
}

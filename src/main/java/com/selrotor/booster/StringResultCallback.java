package com.selrotor.booster;

/**
 * Abstract, and onResult is not implemented here, so subclasses supply both methods.
 */
public abstract class StringResultCallback implements ResultCallback2 {
    public abstract void onStringResult(int status, String content);
}

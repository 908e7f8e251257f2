package com.selrotor.booster;

/**
 * Gets a request's status and its response body as text.
 */
public interface ResultCallback2 {
    void onResult(int status, String body);
}

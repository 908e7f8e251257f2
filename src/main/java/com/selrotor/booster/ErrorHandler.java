/*
 * Maps an error code and its response info to an int result.
 */
package com.selrotor.booster;

public interface ErrorHandler {
    int handleError(int errorCode, ResponseInfo meta);
}

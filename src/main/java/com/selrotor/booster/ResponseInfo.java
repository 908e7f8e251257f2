package com.selrotor.booster;

/**
 * Response metadata passed to ErrorHandler.handleError; no caller reads anything from it yet.
 */
public class ResponseInfo {
}

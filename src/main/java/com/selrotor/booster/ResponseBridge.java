/*
 * Forwards four callbacks to a SessionListener sink, and each does nothing until setSink is
 * called. onStart maps to startSession, onProgress to endSession with the duration, onFinish to
 * enterBackground and onCancel to enterForeground.
 */
package com.selrotor.booster;

public abstract class ResponseBridge {
    private SessionListener sink;

    void setSink(SessionListener sink) {
        this.sink = sink;
    }

    public void onStart() {
        if (null != sink) {
            sink.startSession();
        }
    }

    public void onProgress(long duration) {
        if (null != sink) {
            sink.endSession(duration);
        }
    }

    public void onFinish() {
        if (null != sink) {
            sink.enterBackground();
        }
    }

    public void onCancel() {
        if (null != sink) {
            sink.enterForeground();
        }
    }
}

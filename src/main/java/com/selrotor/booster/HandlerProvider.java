package com.selrotor.booster;

/**
 * A download-info store that also takes progress: the response handler writes chunk status and
 * speed through these when its store offers them.
 */
public interface HandlerProvider {
    ResponseSink getResponseSink();

    SpeedRecorder getSpeedRecorder();
}

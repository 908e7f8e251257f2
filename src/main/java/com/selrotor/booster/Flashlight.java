package com.selrotor.booster;

import android.view.SurfaceView;

/**
 * One way of driving the camera's torch; FlashlightManager picks the way that works on the
 * device. The strategies' names follow their callers: turnOn() prepares the camera, isSupported()
 * lights the torch and isTorchOn() puts it out, each answering whether it succeeded.
 */
public abstract class Flashlight {

    /** What the last attempt found out about the camera. */
    protected FlashlightStatus status = FlashlightStatus.FLASHLIGHT_OK;

    /** Gives the strategies that need a camera preview the surface to preview into. */
    public abstract void setPreviewDisplay(SurfaceView surfaceView);

    public abstract boolean turnOn();

    public abstract boolean isSupported();

    public abstract boolean isTorchOn();

    /** Frees the camera. */
    public abstract void release();
}

package com.selrotor.booster;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.view.SurfaceView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Uses CameraManager.setTorchMode, available from API 23. No camera is opened and no preview
 * surface is needed.
 */
public class Camera2Flashlight extends Flashlight {

    private CameraManager cameraManager;

    private boolean torchOn = false;

    Camera2Flashlight() {
        // CameraManager exists from API 21, but isCameraManagerReady also requires API 23 before
        // any call is made.
        if (Build.VERSION.SDK_INT >= 21) {
            cameraManager =
                    (CameraManager) AppContextHolder.getInstance().getContext().getSystemService(Context.CAMERA_SERVICE);
        }
    }

    @Override
    public void setPreviewDisplay(SurfaceView surfaceView) {

    }

    @Override
    public boolean turnOn() {
        return true;
    }

    @Override
    public void release() {

    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public boolean isSupported() {
        boolean result = false;
        if (isCameraManagerReady()) {
            try {
                cameraManager.setTorchMode("0", true);
                torchOn = true;
                result = true;
            } catch (Exception e) {
                status = FlashlightStatus.FLASHLIGHT_MARSHMALLOW_UNSUPPORTED;
                ThrowableExtension.printStackTrace(e);
            }
        }

        return result;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public boolean isTorchOn() {
        boolean result = false;
        if (isCameraManagerReady()) {
            // On API 23 the off call is sent only if this object turned the torch on. On later
            // versions it is always sent.
            if (torchOn || !isMarshmallowDevice()) {
                try {
                    cameraManager.setTorchMode("0", false);
                    torchOn = false;
                    result = true;
                } catch (Exception e) {
                    status = FlashlightStatus.FLASHLIGHT_MARSHMALLOW_UNSUPPORTED;
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        return result;
    }

    private boolean isMarshmallowDevice() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.M;
    }

    private boolean isCameraManagerReady() {
        return (cameraManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }
}

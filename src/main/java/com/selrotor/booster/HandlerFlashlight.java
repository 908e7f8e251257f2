package com.selrotor.booster;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.List;

/**
 * Lights the flash briefly with FLASH_MODE_ON. isSupported sets the mode, starts preview and
 * autofocus, and a main-thread handler sets the flash off 100 ms later.
 */
public class HandlerFlashlight extends Flashlight {

    private Camera camera = null;
    /**
     * Bound to the main looper, so the delayed off step runs there whatever thread called. It does
     * nothing once the camera has been released.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (camera != null) {
                setFlashOff();
            }
        }
    };

    @Override
    public boolean turnOn() {
        return openCamera();
    }

    @Override
    public void release() {
        releaseCamera();
    }

    @Override
    public boolean isSupported() {
        boolean result = false;
        if (openCamera()) {
            setFlashOn();
            try {
                camera.startPreview();
                camera.autoFocus(null);

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            // 100 ms later, handleMessage sets FLASH_MODE_OFF on the same camera.
            handler.sendEmptyMessageDelayed(0, 100);

            result = true;
        }

        return result;
    }

    @Override
    public boolean isTorchOn() {
        releaseCamera();
        return true;
    }

    /**
     * Opens a camera only when none is held; status becomes FLASHLIGHT_USING when open throws.
     */
    private boolean openCamera() {
        boolean result = true;
        if (camera == null) {
            status = FlashlightStatus.FLASHLIGHT_NOT_EXIST;
            try {
                camera = Camera.open();
            } catch (RuntimeException re) {
                status = FlashlightStatus.FLASHLIGHT_USING;
                ThrowableExtension.printStackTrace(re);
                return false;
            }

            status = FlashlightStatus.FLASHLIGHT_OK;
        }
        return result;
    }

    private void setFlashOn() {
        if (camera != null) {
            try {
                Parameters parameters = camera.getParameters();
                if (parameters != null) {
                    List<String> flashModes = parameters
                            .getSupportedFlashModes();

                    if (flashModes != null) {
                        if (flashModes.contains(Parameters.FLASH_MODE_ON)) {
                            parameters.setFlashMode(Parameters.FLASH_MODE_ON);
                            camera.setParameters(parameters);
                        }
                    }
                }

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    private void setFlashOff() {
        if (camera != null) {
            try {
                Parameters parameters = camera.getParameters();
                if (parameters != null) {
                    List<String> flashModes = parameters
                            .getSupportedFlashModes();

                    if (flashModes != null) {
                        if (flashModes.contains(Parameters.FLASH_MODE_OFF)) {
                            parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                            camera.setParameters(parameters);
                        }
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.release();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            // Cleared even if release threw.
            camera = null;
        }
    }

    @Override
    public void setPreviewDisplay(SurfaceView surfaceView) {

    }

}

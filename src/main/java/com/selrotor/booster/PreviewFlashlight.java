package com.selrotor.booster;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.view.SurfaceView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.List;

/**
 * Fallback for cameras without a torch mode. It sets FLASH_MODE_ON and keeps the flash lit by
 * repeatedly restarting preview and autofocus on a background thread.
 */
public class PreviewFlashlight extends Flashlight {

    private Camera camera = null;
    /**
     * Shared between the caller and the worker thread; the worker keeps looping while this is
     * true.
     */
    private boolean running = true;

    @Override
    public boolean turnOn() {
        return initCamera();
    }

    @Override
    public void release() {
        releaseCamera();
    }


    @Override
    public boolean isSupported() {
        running = true;
        setFlashOn();
        (new Thread() {
            public void run() {
                while (running == true) {
                    try {
                        camera.startPreview();
                        camera.autoFocus(null);
                        Thread.sleep(50);
                    } catch (Exception e) {
                        running = false;
                        ThrowableExtension.printStackTrace(e);
                        break;
                    }
                }
            }
        }).start();
        return true;
    }

    @Override
    public boolean isTorchOn() {
        running = false;
        setFlashOff();
        return true;
    }

    /**
     * Opens a camera and checks that it supports FLASH_MODE_ON. When a camera is already open the
     * check is skipped and true is returned.
     */
    private boolean initCamera() {
        boolean result = true;
        if (camera == null) {
            status = FlashlightStatus.FLASHLIGHT_NOT_EXIST;

            try {
                camera = Camera.open();
                if (camera == null) {
                    // If Camera.open() returns null, every camera index is tried in order and the
                    // first one that opens is used. getNumberOfCameras and open(int) need API
                    // level 9.
                    if (Build.VERSION.SDK_INT >= 9) {
                        int numberOfCameras = Camera.getNumberOfCameras();
                        int i = 0;
                        while (i < numberOfCameras) {
                            camera = Camera.open(i);
                            if (camera != null) {
                                break;
                            }
                            i++;
                        }
                    }
                }

            } catch (RuntimeException re) {
                // open throws when another client holds the camera, hence FLASHLIGHT_USING.
                status = FlashlightStatus.FLASHLIGHT_USING;
                ThrowableExtension.printStackTrace(re);
                return false;
            }

            if (camera == null) {
                status = FlashlightStatus.FLASHLIGHT_NOT_EXIST;
                result = false;
            } else {
                try {
                    Parameters parameters = camera.getParameters();

                    // When the parameters are null, the result stays true but status stays
                    // FLASHLIGHT_NOT_EXIST.
                    if (parameters != null) {
                        List<String> flashModes = parameters
                                .getSupportedFlashModes();

                        if (flashModes != null
                                && flashModes.contains(Parameters.FLASH_MODE_ON)) {
                            status = FlashlightStatus.FLASHLIGHT_OK;
                        } else {
                            // The camera stays open even when the check fails; release() closes
                            // it.
                            result = false;
                        }

                    }

                } catch (RuntimeException re) {
                    ThrowableExtension.printStackTrace(re);
                    result = false;
                }

            }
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
                        // The mode is set only if the camera lists it; otherwise nothing changes
                        // and no error is raised.
                        if (flashModes.contains(Parameters.FLASH_MODE_ON)) {
                            parameters.setFlashMode(Parameters.FLASH_MODE_ON);
                            camera.setParameters(parameters);
                            camera.startPreview();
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
                            camera.stopPreview();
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
            // Cleared even if release threw, so a later initCamera opens a fresh camera.
            camera = null;
        }
    }

    @Override
    public void setPreviewDisplay(SurfaceView surfaceView) {

    }
}

package com.selrotor.booster;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.util.List;

/**
 * Uses FLASH_MODE_TORCH on the legacy Camera API, with a preview on the float window's
 * SurfaceView. It also listens to that surface so the preview follows the surface's lifecycle.
 */
public class TorchFlashlight extends Flashlight implements
        Callback {

    private static final String TAG = TorchFlashlight.class.getName();
    private Camera camera = null;

    private SurfaceView surfaceView;

    public TorchFlashlight() {
    }

    @Override
    public boolean turnOn() {
        boolean result = true;
        Logger3.d(TAG, "openCamera");
        if (camera == null) {
            status = FlashlightStatus.FLASHLIGHT_NOT_EXIST;

            try {
                // Throws if another client holds the camera, which is reported as
                // FLASHLIGHT_USING.
                camera = Camera.open();

            } catch (RuntimeException re) {
                status = FlashlightStatus.FLASHLIGHT_USING;
                ThrowableExtension.printStackTrace(re);
                return false;
            }

            try {
                Parameters parameters = camera.getParameters();
                // Null parameters are treated as supported, leaving status at
                // FLASHLIGHT_NOT_EXIST.
                if (parameters != null) {
                    List<String> flashModes = parameters
                            .getSupportedFlashModes();

                    if (flashModes != null && flashModes.contains(Parameters.FLASH_MODE_TORCH)) {
                        status = FlashlightStatus.FLASHLIGHT_OK;
                    } else {
                        // On this path the camera stays open; release() closes it.
                        return false;
                    }
                }

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                return false;
            }
            // setPreviewDisplay must have been called first, since surfaceView is null otherwise.
            restartPreview(surfaceView.getHolder());
        }

        return result;
    }

    @Override
    public void release() {
        Logger3.d(TAG, "closeCamera");
        if (camera != null) {
            if (this.surfaceView != null && this.surfaceView.getHolder() != null) {
                this.surfaceView.getHolder().removeCallback(this);
            }
            camera.setPreviewCallback(null);
            camera.stopPreview();
            try {
                camera.release();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            camera = null;
        }

    }

    @Override
    public boolean isSupported() {
        boolean result = false;
        Logger3.d(TAG, "turnOn");
        if (camera != null) {
            try {
                Parameters parameters = camera.getParameters();
                if (parameters != null) {
                    List<String> flashModes = parameters
                            .getSupportedFlashModes();
                    if (flashModes != null) {
                        if (flashModes.contains(Parameters.FLASH_MODE_TORCH)) {
                            parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                            camera.setParameters(parameters);
                            long startTime = System.nanoTime();
                            camera.startPreview();
                            // Nanoseconds divided by 1,000,000 gives ms; for example, 12,500,000
                            // ns logs 12.5 ms.
                            Logger3.d(TAG, "Start preview time: " + ((System.nanoTime() - startTime) / 1000000F) + " ms");
                        }
                    }
                }
                result = true;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        return result;
    }

    @Override
    public boolean isTorchOn() {
        boolean result = false;
        Logger3.d(TAG, "turnOff");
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

                result = true;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        return result;
    }

    @Override
    public void setPreviewDisplay(SurfaceView surfaceView) {
        Logger3.d(TAG, "setSurfaceView");
        this.surfaceView = surfaceView;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(this.surfaceView.getHolder());
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * The manager calls this only after turnOn has succeeded. The push-buffers type is needed for
     * camera preview on releases before API 11.
     */
    public void initSurfaceView() {
        if (surfaceView != null) {
            Logger3.d(TAG, "initSurfaceView");
            surfaceView.getHolder().addCallback(this);
            surfaceView.getHolder().setType(
                    SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            Logger3.d(TAG, "initSurfaceView end");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Logger3.d(TAG, "surfaceChanged");
        // Below API 11 the preview is not rebound when the surface changes.
        if (Build.VERSION.SDK_INT < 11) {
            return;
        }
        restartPreview(holder);
    }

    /**
     * Stops the preview before swapping the display. A failure in either step is only logged, and
     * camera must be non-null.
     */
    public void restartPreview(SurfaceHolder surfaceHolder) {

        Logger3.d(TAG, "restartPreview");
        // stop preview before making changes
        try {
            camera.stopPreview();
        } catch (Exception e) {
            Logger3.d(TAG, "Error stopping camera preview: " + e.getMessage());

        }

        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();

        } catch (Exception e) {
            Logger3.d("com.tormerio.flashlight",
                    "Error starting camera preview: " + e.getMessage());

        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger3.d(TAG, "surfaceCreated");
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger3.d(TAG, "surfaceDestroyed");
        if (camera != null) {
            if (this.surfaceView != null && this.surfaceView.getHolder() != null) {
                this.surfaceView.getHolder().removeCallback(this);
            }
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

}

package com.selrotor.booster;

import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;

/**
 * Torch strategy that previews into the float window's SurfaceView and keeps autofocus cycling.
 * The camera is held only from isSupported until isTorchOn or release.
 */
public class SurfaceFlashlight extends Flashlight implements AutoFocusCallback {

    private Camera camera;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    /**
     * Re-arms autofocus from each completion, so the cycle repeats while the camera is open.
     * Errors, such as after release, are swallowed.
     */
    private AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            try {
                SurfaceFlashlight.this.camera.autoFocus(autoFocusCallback);
            } catch (Exception e) {
            }
        }
    };
    /**
     * Triggers a single autofocus on the main thread 100 ms after the torch is switched on.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            try {
                camera.autoFocus(null);
            } catch (Exception e) {
            }
        }
    };

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (camera != null) {
                try {
                    // Uses the stored holder, which is the one this callback was added to.
                    camera.setPreviewDisplay(surfaceHolder);
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            if (camera != null) {
                try {
                    camera.startPreview();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }

    };

    @Override
    public void setPreviewDisplay(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    @Override
    public boolean turnOn() {
        try {
            camera = Camera.open();
        } catch (RuntimeException re) {
            status = FlashlightStatus.FLASHLIGHT_USING;
            return false;
        }
        Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        camera.release();
        camera = null;
        status = FlashlightStatus.FLASHLIGHT_OK;
        return true;
    }

    @Override
    public void release() {
        stopCamera();
    }

    @Override
    public boolean isSupported() {
        if (openCamera()) {
            Parameters parameters = camera.getParameters();
            try {
                parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();
                camera.autoFocus(autoFocusCallback);
                handler.sendEmptyMessageDelayed(0, 100);
                parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
            } catch (Exception e) {

            }
        }
        return true;
    }

    @Override
    public boolean isTorchOn() {
        stopCamera();
        return true;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {

    }

    /**
     * Sets the flash off before releasing; does nothing when no camera is held.
     */
    private void stopCamera() {
        if (camera != null) {
            Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            camera.cancelAutoFocus();
            camera.release();
            camera = null;
        }
    }

    /**
     * Reuses an open camera and adds the surface callback on every call. setPreviewDisplay must
     * have run first; otherwise the resulting exception is caught and only logged.
     */
    private boolean openCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                return false;
            }
        }
        try {
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(surfaceCallback);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return true;
    }
}

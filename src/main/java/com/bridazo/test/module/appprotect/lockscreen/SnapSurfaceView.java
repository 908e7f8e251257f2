package com.bridazo.test.module.appprotect.lockscreen;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bridazo.test.module.appprotect.intruderselfie.IntruderPhotoManager;
import com.selrotor.booster.Logger3;
import com.selrotor.booster.PermissionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Tiny camera surface on the lock page. Made visible after too many wrong entries, it takes one
 * photo with the front camera and stores it with the intruder selfies, named after the locked
 * package and the time.
 */
public class SnapSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public interface OnPhotoTakenListener {
        void onPhotoTaken(String path);

        void onPhotoFailed();
    }

    private OnPhotoTakenListener listener;
    private String intrudePackageName;
    private Camera camera;
    private boolean surfaceReady;
    private boolean capturePending;

    public SnapSurfaceView(Context context) {
        this(context, null);
    }

    public SnapSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnPhotoTakenListener(OnPhotoTakenListener listener) {
        this.listener = listener;
    }

    public void setIntrudePackageName(String packageName) {
        intrudePackageName = packageName;
    }

    /**
     * Showing the surface asks for a photo; it is taken as soon as the surface exists.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            capturePending = true;
            if (surfaceReady) {
                capture();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (capturePending) {
            capture();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stopCapture();
    }

    private void capture() {
        capturePending = false;
        if (camera != null) {
            return;
        }
        if (!PermissionHelper.hasCameraPermission(getContext())) {
            notifyFailed();
            return;
        }
        try {
            camera = Camera.open(findFrontCamera());
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera taken) {
                    String path = savePhoto(data);
                    stopCapture();
                    if (path == null) {
                        notifyFailed();
                    } else if (listener != null) {
                        listener.onPhotoTaken(path);
                    }
                }
            });
        } catch (Exception e) {
            // No camera, or the camera is held by another app.
            Logger3.log("SnapSurfaceView", "capture failed: " + e);
            stopCapture();
            notifyFailed();
        }
    }

    private static int findFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }

    private String savePhoto(byte[] data) {
        if (data == null) {
            return null;
        }
        File dir = IntruderPhotoManager.getInstance().getStorageDir();
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, intrudePackageName + "_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // Nothing more to do with a half-written photo.
                }
            }
        }
    }

    private void notifyFailed() {
        if (listener != null) {
            listener.onPhotoFailed();
        }
    }

    public void stopCapture() {
        capturePending = false;
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (RuntimeException e) {
                Logger3.log("SnapSurfaceView", "release failed: " + e);
            }
            camera = null;
        }
    }

    public void release() {
        stopCapture();
    }
}

package com.selrotor.booster;

/**
 * ApkInstaller calls isInterrupted right after onPackageMismatch, so an implementation can set
 * that state in the callback to stop the install.
 */
public interface DownloadEventListener {
    /**
     * @param id downloadId
     * @param status current status
     * @param name file name
     * @param percent progress value
     * @param speed speed value
     */
    void onProgressReport(int id, int status, String name, int percent, long speed);

    /**
     * @param downloadInfo download info
     */
    void onTaskReady(com.ss.android.socialbase.downloader.f.c downloadInfo);

    /**
     * Callback when package names do not match.
     *
     * @param id             Download ID.
     * @param errorCode      Error code.
     * @param requiredPkg    Required package name.
     * @param installedPkg   Package name of the APK file.
     * @param reserved       Reserved parameter.
     */
    void onPackageMismatch(int id, int errorCode, String requiredPkg, String installedPkg, String reserved);

    /**
     * Check if the process is interrupted.
     *
     * @return True if interrupted, false otherwise.
     */
    boolean isInterrupted();

    /**
     * @param downloadId download id
     * @param isExternalSource external flag
     * @return true if the listener handled the installation
     */
    boolean shouldInstall(int downloadId, boolean isExternalSource);
}

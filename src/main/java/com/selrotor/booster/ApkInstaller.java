package com.selrotor.booster;

import android.app.NotificationChannel;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;

/**
 * APK installation handler
 * 
 * - Builds installation Intent with proper URI handling
 * - Launches the installed app if the APK is already installed
 * - Reports package name mismatches to the event listener
 * - Supports FileProvider for Android 7.0+ URI sharing
 */
public class ApkInstaller {
    
    private static NotificationChannel notificationChannel = null;

    /**
     * Launch APK installation (or the already installed app) with the given Intent flags
     * 
     * @param context Application context for package management operations
     * @param downloadId Unique identifier of the completed download
     * @param startType Flags added to the launched Intent
     * @param external Passed on to the event listener
     * @return 0=nothing launched, 1=activity started, 2=handled by the event listener
     */
    public static int launchInstall(Context context, int downloadId, int startType, boolean external) {
        // Stays 0 when no Intent was built, or when startActivity throws.
        int status = 0;  // Default: nothing launched
        
        // One-element array so buildInstallIntent can report the listener outcome besides its
        // Intent result.
        int[] dialogShown = new int[] { 0 };  // Set to 1 when the event listener handled the install
        
        // Build installation Intent with all necessary validation
        Intent intent = buildInstallIntent(context, downloadId, external, dialogShown);

        if (intent != null) {
            // Callers passing a non-Activity context need FLAG_ACTIVITY_NEW_TASK in startType for
            // startActivity to succeed.
            intent.addFlags(startType);  // Apply launch flags
            // Any launch failure, such as no matching activity or a rejected file URI, is
            // swallowed and reported as 0.
            try {
                context.startActivity(intent);
                status = 1;  // Activity started successfully
            } catch (Throwable e) {
                // Intent could not be launched - status remains 0
            }
        } else {
            // Only a listener interception gives 2; a null Intent from a missing file, bad URI or
            // interrupted mismatch leaves the flag 0.
            if (dialogShown != null && dialogShown.length == 1 && dialogShown[0] == 1) {
                status = 2;  // Handled by the event listener
            }
        }

        return status;
    }

    /**
     * Build the Intent for the downloaded APK
     * 
     * @param context Application context for package operations
     * @param downloadId Download identifier to retrieve file information
     * @param external Passed on to the event listener
     * @param dialogShown Output parameter, set to 1 if the event listener handled the install
     * @return Launch Intent of the installed app, installation Intent, or null
     */
    private static Intent buildInstallIntent(Context context, int downloadId, boolean external, int[] dialogShown) {
        Intent intent = null;
        
        // Retrieve download information
        com.ss.android.socialbase.downloader.f.c info = DownloadFacade.getInstance(context).getDownloadInfo(downloadId);
        // Both directory and file name are needed to locate the APK; otherwise the result is null
        // and dialogShown stays 0.
        if (info != null && !TextUtils.isEmpty(info.Wf()) && !TextUtils.isEmpty(info.a9())) {
            // Valid download found - construct file path
            File apkFile = new File(info.Wf(), info.a9());
            PackageManager pm = context.getPackageManager();
            
            // Extract APK package information
            PackageInfo packageInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);

            // packageInfo is null when the archive cannot be parsed; then the installed branch
            // yields no Intent and the mismatch check is skipped.
            Intent resultIntent;
            boolean intercepted;
            // Check if APK is already installed
            if (isArchiveInstalled(context, info.Wf(), info.a9())) {
                // APK is already installed - launch the installed version
                if (packageInfo != null) {
                    // Null when the installed package has no launcher activity, so this branch can
                    // also return no Intent.
                    resultIntent = pm.getLaunchIntentForPackage(packageInfo.packageName);
                } else {
                    resultIntent = null;
                }
                intercepted = false;
            } else {
                // APK is not installed - prepare installation Intent
                
                Uri uri = null;
                try {
                    // This value is used as the FileProvider authority; if empty on API 24+, a
                    // file URI is used and may be rejected when launched.
                    String fileProvider = DownloadSettings.getInstance().getCacheDir();
                    if (Build.VERSION.SDK_INT >= 24 && !TextUtils.isEmpty(fileProvider)) {
                        // Use FileProvider on Android 7.0+
                        uri = FileProvider.getUriForFile(context, fileProvider, apkFile);
                    } else {
                        // Use direct file URI otherwise
                        uri = Uri.fromFile(apkFile);
                    }
                } catch (Throwable t) {
                    // URI creation failed - uri remains null
                    ThrowableExtension.YP(t);
                }
                
                // Validate URI and file existence before proceeding
                if (uri == null || !apkFile.exists()) {
                    // Returning here skips writing dialogShown, so the caller reports 0.
                    return null;
                }
                
                // Check for package name mismatch
                if (!TextUtils.isEmpty(info.mp()) && packageInfo != null 
                        && !packageInfo.packageName.equals(info.mp())) {
                    DownloadEventListener eventListener = DownloadSettings.getInstance().getEventListener();
                    if (eventListener != null) {
                        // 8: package name mismatch code
                        eventListener.onPackageMismatch(downloadId, 8, 
                                info.mp(), packageInfo.packageName, "");
                        // A mismatch only stops the install if the listener reports interruption
                        // after the callback; with no listener it is not checked.
                        if (eventListener.isInterrupted()) {
                            return null;
                        }
                    }
                }

                // Create the installation Intent
                Intent installIntent = new Intent("android.intent.action.VIEW");
                
                // Grant temporary read permission to the installer app on Android 7.0+
                if (Build.VERSION.SDK_INT >= 24) {
                    // The installer must be allowed to read the content URI, or it cannot open the
                    // APK.
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                
                // Set the URI and MIME type for APK installation
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");

                // Let the event listener take over the installation
                DownloadEventListener eventListener = DownloadSettings.getInstance().getEventListener();
                if (eventListener != null) {
                    // true means the listener takes over; the Intent built above is then dropped.
                    intercepted = eventListener.shouldInstall(downloadId, external);
                } else {
                    intercepted = false;
                }
                resultIntent = installIntent;
            }

            // The already-installed branch always writes 0 here.
            dialogShown[0] = intercepted ? 1 : 0;
            
            // No Intent when the event listener handled the installation
            intent = intercepted ? null : resultIntent;
        }
        
        return intent;
    }

    /**
     * Check if an APK file is already installed on the system
     * Compares version codes between the APK file and installed package
     * 
     * @param context Application context for package manager access
     * @param directory Directory containing the APK file
     * @param fileName Name of the APK file
     * @return true if the APK (same or newer version) is already installed
     */
    public static boolean isArchiveInstalled(Context context, String directory, String fileName) {
        // Null context, an empty directory or name, or any exception all give false, which sends
        // the caller down the install path.
        boolean isInstalled = false;
        
        // Validate input parameters
        if (context != null && !TextUtils.isEmpty(directory) && !TextUtils.isEmpty(fileName)) {
            try {
                // Create file reference
                File apkFile = new File(directory, fileName);
                if (apkFile.exists()) {
                    // Extract package information from the APK file
                    PackageManager pm = context.getPackageManager();
                    PackageInfo packageInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
                    
                    if (packageInfo != null) {
                        String packageName = packageInfo.packageName;
                        int versionCode = packageInfo.versionCode;
                        
                        // Check if package is already installed
                        PackageInfo installedPackage = null;
                        try {
                            installedPackage = pm.getPackageInfo(packageName, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            // Package not installed - installedPackage remains null
                        }
                        
                        // Compare version codes - installed version must be same or newer
                        if (installedPackage != null && versionCode <= installedPackage.versionCode) {
                            // An equal version counts as installed; archive versionCode 5 with
                            // installed 5 gives true, installed 4 gives false.
                            isInstalled = true;
                        }
                    }
                }
            } catch (Throwable t) {
                // Error checking installation status - considered as not installed
                ThrowableExtension.YP(t);
            }
        }
        
        return isInstalled;
    }

}

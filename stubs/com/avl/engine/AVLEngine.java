// Stand-in for the AVL antivirus engine (com.avl.engine.AVLEngine), which no registry serves: a
// small working replacement. It goes through the apps and files it is asked to scan and flags
// one as a threat when its package name or its APK's MD5 is in the signature list
// (SignatureList), a plain text file in the engine's data folder, empty by default. There is no
// update server: update checks find no new version.
package com.avl.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The engine's static API. init must run first: it finds the data folder
 * (files/avl/ in the app's private storage) and creates the empty signature list there.
 */
public final class AVLEngine {
    static final String DATA_FOLDER = "avl";
    static final String SIGNATURE_FILE = "signatures.txt";

    private static final String VERSION = "1.0.0";
    private static final String PREFS = "avl_engine";
    private static final String KEY_ABILITY_MODE = "ability_mode";
    private static final int ABILITY_MODE_STANDARD = 1;
    /** The danger level given to every listed threat. */
    private static final int THREAT_LEVEL = 1;

    private static volatile Context appContext;
    private static volatile boolean networkEnabled;
    private static volatile boolean scanStopped;

    private AVLEngine() {
    }

    /** Returns 0 when the data folder and signature list are ready, -1 otherwise. */
    public static synchronized int init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File folder = new File(app.getFilesDir(), DATA_FOLDER);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return -1;
        }
        File list = new File(folder, SIGNATURE_FILE);
        try {
            if (!list.isFile() && !list.createNewFile()) {
                return -1;
            }
        } catch (IOException e) {
            return -1;
        }
        appContext = app;
        return 0;
    }

    /** Descriptions are written in English only, so the language is accepted and not used. */
    public static void setLanguage(Context context, String language) {
    }

    public static void setNetworkEnabled(boolean enabled) {
        networkEnabled = enabled;
    }

    public static boolean getNetworkEnabled() {
        return networkEnabled;
    }

    public static String GetSDKVersion() {
        return VERSION;
    }

    public static String GetEngineVersion() {
        return VERSION;
    }

    /** The signature list's modification time (yyyyMMddHHmm), "" before init. */
    public static String GetVirusDatabaseVersion() {
        File list = signatureFile();
        if (list == null || !list.isFile()) {
            return "";
        }
        return new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(new Date(list.lastModified()));
    }

    /** 1 is the standard mode, 2 the AVT mode; the mode last switched to is kept across runs. */
    public static int getAbilityMode() {
        Context context = appContext;
        if (context == null) {
            return ABILITY_MODE_STANDARD;
        }
        return prefs(context).getInt(KEY_ABILITY_MODE, ABILITY_MODE_STANDARD);
    }

    /**
     * Both modes use the same signature list, so the switch has nothing to download: it is
     * recorded and reported finished at once, on the calling thread.
     */
    public static void switchAbilityMode(int mode, AVLAbilitySwitchListener listener) {
        Context context = appContext;
        listener.onStart();
        if (context == null) {
            listener.onFinish(-1);
            return;
        }
        prefs(context).edit().putInt(KEY_ABILITY_MODE, mode).apply();
        listener.onProgressUpdate(100);
        listener.onFinish(0);
    }

    /** A switch finishes within switchAbilityMode, so there is never one left to cancel. */
    public static void cancelSwitchAbility() {
    }

    /**
     * Returns -5 before init, -4 with the network off, else 0 after telling the callback that
     * neither the engine nor the database has a new version.
     */
    public static int checkUpdate(AVLUpdateCheckCallBack callBack) {
        if (appContext == null) {
            return -5;
        }
        if (!networkEnabled) {
            return -4;
        }
        callBack.updateCheckStart();
        AVLCheckUpdate update = new AVLCheckUpdate();
        update.engineUpdate = 0;
        update.engineVersion = GetEngineVersion();
        update.virusLibUpdate = 0;
        update.virusLibVersion = GetVirusDatabaseVersion();
        callBack.updateCheckEnd(update);
        return 0;
    }

    /** With no new version there is nothing to fetch: the update ends at once with result 0. */
    public static void update(AVLUpdateCallback callback) {
        callback.updateStart();
        callback.updateProgress(100);
        callback.updateEnd(0);
    }

    /** update finishes before it returns, so there is never one to stop. */
    public static void stopUpdate() {
    }

    /** Scans one file: an APK is matched by its MD5 and by the package it holds. */
    public static AVLAppInfo Scan(String path) {
        Context context = appContext;
        SignatureList list = SignatureList.load(signatureFile());
        String packageName = null;
        if (context != null) {
            PackageInfo archive = context.getPackageManager().getPackageArchiveInfo(path, 0);
            if (archive != null) {
                packageName = archive.packageName;
            }
        }
        return check(list, packageName, path);
    }

    /** Scans one installed app, matched by its package name and its APK's MD5. */
    public static AVLAppInfo Scan(Context context, String packageName) {
        SignatureList list = SignatureList.load(signatureFile());
        return check(list, packageName, apkPath(context.getPackageManager(), packageName));
    }

    public static String getDescriptionByVirusName(Context context, String virusName) {
        return virusName + " is in the antivirus signature list as a known threat.";
    }

    /**
     * Goes through every installed app on the calling thread, reporting each to the listener.
     * Only installed apps are scanned, whatever the flag asks.
     */
    public static void scanAll(Context context, AVLScanListener listener, int flag) {
        scanStopped = false;
        PackageManager pm = context.getPackageManager();
        SignatureList list = SignatureList.load(signatureFile());
        listener.scanStart();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        listener.scanCount(packages.size());
        for (PackageInfo info : packages) {
            if (scanStopped) {
                listener.scanStop();
                return;
            }
            ApplicationInfo app = info.applicationInfo;
            String label = app != null ? String.valueOf(app.loadLabel(pm)) : info.packageName;
            String apk = app != null ? app.sourceDir : null;
            listener.scanSingleIng(label);
            AVLAppInfo result = check(list, info.packageName, apk);
            listener.scanSingleEnd(result.getDangerLevel(), result.getVirusName(), info.packageName, label, apk);
        }
        listener.scanFinished();
    }

    /** Ends a running scanAll before its next app. */
    public static void stopScan(Context context) {
        scanStopped = true;
    }

    private static AVLAppInfo check(SignatureList list, String packageName, String apkPath) {
        String name = list.findPackage(packageName);
        // Hashing every file is the costly part of a scan, so it is skipped when no MD5 is listed.
        if (name == null && apkPath != null && list.hasMd5Entries()) {
            name = list.findMd5(md5(new File(apkPath)));
        }
        return name == null ? new AVLAppInfo(0, "") : new AVLAppInfo(THREAT_LEVEL, name);
    }

    private static String apkPath(PackageManager pm, String packageName) {
        try {
            return pm.getApplicationInfo(packageName, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Lowercase hex MD5 of the file, or null when it cannot be read. */
    static String md5(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest.digest()) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static File signatureFile() {
        Context context = appContext;
        return context == null ? null : new File(new File(context.getFilesDir(), DATA_FOLDER), SIGNATURE_FILE);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

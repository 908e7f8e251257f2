package com.tormerio.device.clean.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.avl.engine.AVLAppInfo;
import com.selrotor.booster.AppContextHolder;
import com.selrotor.booster.EngineHelper;
import com.tormerio.device.common.HSAppInfo;

import java.io.File;

/**
 * One item of a security scan, an installed app or a file, with the engine's verdict on it: the
 * danger level (0 clean) and the virus name. It travels between SecurityService and its clients,
 * so all of it can be parcelled.
 */
public class HSSecurityInfo extends HSAppInfo {
    /** Installed apps are scanned by package, files by path. */
    private static final int TYPE_APP = 1;
    private static final int TYPE_FILE = 2;

    private int type = TYPE_APP;
    private String path;
    private boolean apk;
    /** Package read from an APK file; installed apps keep theirs in HSAppInfo. */
    private String archivePackageName;
    private String apkCode;
    private int dangerLevel;
    private String virusName = "";
    private String virusDescription = "";

    /** A file item: the path comes through setPath(String). */
    public HSSecurityInfo() {
        super((String) null);
    }

    /** An installed app, scanned by its package name. */
    public HSSecurityInfo(String packageName) {
        super(packageName);
    }

    protected HSSecurityInfo(Parcel in) {
        super(in);
        type = in.readInt();
        path = in.readString();
        apk = in.readByte() != 0;
        archivePackageName = in.readString();
        apkCode = in.readString();
        dangerLevel = in.readInt();
        virusName = in.readString();
        virusDescription = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(type);
        dest.writeString(path);
        dest.writeByte((byte) (apk ? 1 : 0));
        dest.writeString(archivePackageName);
        dest.writeString(apkCode);
        dest.writeInt(dangerLevel);
        dest.writeString(virusName);
        dest.writeString(virusDescription);
    }

    public static final Parcelable.Creator<HSSecurityInfo> CREATOR = new Parcelable.Creator<HSSecurityInfo>() {
        @Override
        public HSSecurityInfo createFromParcel(Parcel in) {
            return new HSSecurityInfo(in);
        }

        @Override
        public HSSecurityInfo[] newArray(int size) {
            return new HSSecurityInfo[size];
        }
    };

    /** Sets the item type: 1 an installed app, 2 a file. */
    public HSSecurityInfo setType(int type) {
        this.type = type;
        return this;
    }

    /** Sets the path of a file item. */
    public HSSecurityInfo setPath(String path) {
        this.path = path;
        return this;
    }

    /**
     * Reads the file: an APK archive is marked as such and gives the item its package name, so
     * the engine and the result cache can treat it like an app.
     */
    public HSSecurityInfo setFile(File file) {
        path = file.getPath();
        apk = false;
        archivePackageName = null;
        apkCode = null;
        Context context = AppContextHolder.getContext();
        if (context != null && file.isFile()) {
            PackageInfo archive = context.getPackageManager().getPackageArchiveInfo(path, 0);
            if (archive != null) {
                apk = true;
                archivePackageName = archive.packageName;
            }
        }
        return this;
    }

    /** Takes the engine's verdict; byPackage tells an app scan from a file scan. */
    public HSSecurityInfo setScanResult(AVLAppInfo result, boolean byPackage) {
        if (result != null) {
            type = byPackage ? TYPE_APP : TYPE_FILE;
            dangerLevel = result.getDangerLevel();
            virusName = result.getVirusName() == null ? "" : result.getVirusName();
        }
        return this;
    }

    /** Takes a verdict that AVLEngine.scanAll reported for this package. */
    public HSSecurityInfo setScanAllResult(String packageName, int dangerLevel, String virusName) {
        if (TextUtils.isEmpty(getPackageName())) {
            archivePackageName = packageName;
        }
        this.dangerLevel = dangerLevel;
        this.virusName = virusName == null ? "" : virusName;
        return this;
    }

    /** True for an APK file. */
    public boolean isApk() {
        return apk;
    }

    /** True when the item is scanned by its path. */
    public boolean isScannedByPath() {
        return type == TYPE_FILE;
    }

    /** True when the item is scanned by its package name. */
    public boolean isScannedByPackage() {
        return type == TYPE_APP;
    }

    /**
     * The threat's type, the part of the virus name before the '/' ("Trojan" in
     * "Trojan/Android.Agent"); "" when clean.
     */
    public String getThreatType() {
        if (TextUtils.isEmpty(virusName)) {
            return "";
        }
        int slash = virusName.indexOf('/');
        return slash < 0 ? virusName : virusName.substring(0, slash);
    }

    @Override
    public String getPackageName() {
        String packageName = super.getPackageName();
        return TextUtils.isEmpty(packageName) ? archivePackageName : packageName;
    }

    @Override
    public String getAppName() {
        String appName = super.getAppName();
        if (!TextUtils.isEmpty(appName)) {
            return appName;
        }
        // Items built from a package or a path carry no label, so it is read when asked for.
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return appName;
        }
        PackageManager pm = context.getPackageManager();
        try {
            if (apk && path != null) {
                PackageInfo archive = pm.getPackageArchiveInfo(path, 0);
                if (archive != null && archive.applicationInfo != null) {
                    archive.applicationInfo.sourceDir = path;
                    archive.applicationInfo.publicSourceDir = path;
                    return String.valueOf(archive.applicationInfo.loadLabel(pm));
                }
            } else if (!TextUtils.isEmpty(getPackageName())) {
                ApplicationInfo info = pm.getApplicationInfo(getPackageName(), 0);
                return String.valueOf(info.loadLabel(pm));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // neither installed nor readable: the name stays unknown
        }
        return appName;
    }

    public String getPath() {
        return path;
    }

    /**
     * The MD5 of the item's APK: the installed app's, or the file's for an APK file. The result
     * cache keys on it, so an app that was updated is scanned again.
     */
    public String getApkCode() {
        if (apkCode == null) {
            String apkPath = path;
            if (isScannedByPackage() && !TextUtils.isEmpty(super.getPackageName())) {
                Context context = AppContextHolder.getContext();
                try {
                    apkPath = context.getPackageManager().getApplicationInfo(super.getPackageName(), 0).sourceDir;
                } catch (Exception e) {
                    apkPath = null;
                }
            }
            apkCode = apkPath == null ? "" : String.valueOf(EngineHelper.fileMd5(new File(apkPath)));
        }
        return apkCode;
    }

    public int getDangerLevel() {
        return dangerLevel;
    }

    public void setDangerLevel(int dangerLevel) {
        this.dangerLevel = dangerLevel;
    }

    public String getVirusName() {
        return virusName;
    }

    public void setVirusName(String virusName) {
        this.virusName = virusName == null ? "" : virusName;
    }

    public String getVirusDescription() {
        return virusDescription;
    }

    public void setVirusDescription(String virusDescription) {
        this.virusDescription = virusDescription;
    }
}

package com.selrotor.booster;

/**
 * One piece of junk as the detail page lists and cleans it: the app it belongs to (null for files
 * of no app), the app's name, the file or folder, and its size. The ignore list keeps the app junk
 * the user chose to keep as records of package and path.
 */
public class JunkRecord {
    private final String packageName;
    private final String appName;
    private String path;
    private long size;

    public JunkRecord(String packageName, String appName) {
        this.packageName = packageName;
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}

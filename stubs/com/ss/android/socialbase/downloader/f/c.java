// Stand-in for ByteDance's downloader (com.ss.android.socialbase.downloader), which no registry
// serves: its download record, kept under the obfuscated name (f.c) and member names that the
// first-commit download classes use.
package com.ss.android.socialbase.downloader.f;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * One download: its id, where the file goes, the package an APK must hold, and how far it got.
 * This replacement downloads in one chunk over its own connection, straight into the final file,
 * with no network rule.
 */
public class c implements Parcelable {
    private static final String TAG = "DownloadInfo";

    private final int id;
    private final String savePath;
    private final String name;
    private final String packageName;
    private final long curBytes;

    public c(int id, String savePath, String name, String packageName, long curBytes) {
        this.id = id;
        this.savePath = savePath;
        this.name = name;
        this.packageName = packageName;
        this.curBytes = curBytes;
    }

    protected c(Parcel in) {
        this(in.readInt(), in.readString(), in.readString(), in.readString(), in.readLong());
    }

    /** The download id. */
    public int El() {
        return id;
    }

    /** The folder of the finished file. */
    public String Wf() {
        return savePath;
    }

    /** The finished file's name. */
    public String a9() {
        return name;
    }

    /** The folder the bytes are written to while downloading: the final one here. */
    public String Hm() {
        return savePath;
    }

    /** The name of the file written while downloading: the final one here. */
    public String ER() {
        return name;
    }

    /** The package name the downloaded APK must have, or null for no check. */
    public String mp() {
        return packageName;
    }

    /** Bytes downloaded so far. */
    public long Yf() {
        return curBytes;
    }

    /** Chunks the download is split into. */
    public int A() {
        return 1;
    }

    /** Whether a chunk may reuse the first connection; each chunk opens its own here. */
    public boolean Ol() {
        return false;
    }

    /** Whether the network rule allows going on; this replacement has no Wi-Fi-only rule. */
    public boolean h() {
        return true;
    }

    /**
     * Records one step of the download in the log.
     *
     * @param elapsedMs time the step took
     * @param priority  an android.util.Log priority (2 is VERBOSE)
     * @param message   what happened
     */
    public void YP(long elapsedMs, int priority, String message) {
        Log.println(priority, TAG, "[" + id + "] " + message + (elapsedMs > 0 ? " (" + elapsedMs + " ms)" : ""));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(savePath);
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeLong(curBytes);
    }

    public static final Parcelable.Creator<c> CREATOR = new Parcelable.Creator<c>() {
        @Override
        public c createFromParcel(Parcel in) {
            return new c(in);
        }

        @Override
        public c[] newArray(int size) {
            return new c[size];
        }
    };
}

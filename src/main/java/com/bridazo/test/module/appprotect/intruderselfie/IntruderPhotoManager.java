/*
 * Manages intruder photo files kept in a folder under the app's internal files directory, through
 * a lazily created singleton. It checks for photos, deletes single files and walks the folder
 * recursively to build IntruderPhoto records, which are sorted newest first. IntruderPhoto can be
 * passed in a Parcel, and two records are equal when their paths are equal.
 */
package com.bridazo.test.module.appprotect.intruderselfie;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.selrotor.booster.AppContext2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IntruderPhotoManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile IntruderPhotoManager instance;

    public static IntruderPhotoManager getInstance() {
        if (instance == null) {
            synchronized (IntruderPhotoManager.class) {
                if (instance == null) {
                    instance = new IntruderPhotoManager();
                }
            }
        }
        return instance;
    }

    private IntruderPhotoManager() {
    }

    public File getStorageDir() {
        // The path is built by concatenating strings; every method here reads from this folder.
        return new File(AppContext2.getContext().getFilesDir() + "/Intruder Selfies/");
    }

    /**
     * A null or empty path is ignored, and the result of delete() is not checked.
     */
    public void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Counts any top-level entry, subfolders included, and returns false when the folder is
     * missing or cannot be listed.
     */
    public boolean hasPhotos() {
        String[] photos = getStorageDir().list();
        return photos != null && photos.length > 0;
    }

    /**
     * Files from nested folders are included, and the sort uses compareTo, so the newest file
     * comes first.
     */
    public List<IntruderPhoto> getPhotos() {
        List<IntruderPhoto> intruder = new ArrayList<>();
        collectPhotos(getStorageDir(), intruder);
        Collections.sort(intruder);
        return intruder;
    }

    /**
     * list() returns null for a missing or unreadable folder, and then nothing is added;
     * subfolders are searched depth-first.
     */
    private void collectPhotos(File rootDir, List<IntruderPhoto> intruder) {
        String[] photos = rootDir.list();
        if (photos != null) {
            for (String photo : photos) {
                File file = new File(rootDir, photo);
                if (file.isDirectory()) {
                    collectPhotos(file, intruder);
                } else {
                    intruder.add(new IntruderPhoto(file.getAbsolutePath(), file.lastModified()));
                }
            }
        }
    }

    public static class IntruderPhoto implements Parcelable, Comparable {

        /**
         * Derived from path at creation, or read back from a parcel; null when path is null.
         */
        final String parentDir;
        public final String path;
        private long lastModified;

        IntruderPhoto(String path, long lastModified) {
            this.path = path;
            this.lastModified = lastModified;
            this.parentDir = path == null ? null : new File(path).getParent();
        }

        /**
         * Fields must be read in the same order writeToParcel writes them: path, lastModified,
         * parentDir.
         */
        IntruderPhoto(Parcel parcel) {
            path = parcel.readString();
            lastModified = parcel.readLong();
            parentDir = parcel.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(path);
            parcel.writeLong(lastModified);
            parcel.writeString(parentDir);
        }

        public static final Parcelable.Creator<IntruderPhoto> CREATOR = new Parcelable.Creator<IntruderPhoto>() {
            @Override
            public IntruderPhoto createFromParcel(Parcel source) {
                return new IntruderPhoto(source);
            }

            @Override
            public IntruderPhoto[] newArray(int size) {
                return new IntruderPhoto[size];
            }
        };

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (!(o instanceof IntruderPhoto)) {
                return false;
            } else {
                // Only the path is compared, and two records with null paths count as equal.
                return path == null && ((IntruderPhoto) o).path == null ||
                        path != null && path.equals(((IntruderPhoto) o).path);
            }
        }

        @Override
        public int hashCode() {
            // Requires a non-null path.
            return path.hashCode();
        }

        @Override
        public int compareTo(Object another) {
            // The argument must be an IntruderPhoto, because the raw Comparable type is cast here.
            return compareByTime((IntruderPhoto) another);
        }

        public int compareByTime(IntruderPhoto another) {
            // Orders by descending time. Example: with A at 200 and B at 100, A.compareByTime(B)
            // returns -1, so A sorts first; equal times return 0.
            return lastModified < another.lastModified ? 1 : (lastModified > another.lastModified ? -1 : 0);
        }
    }
}

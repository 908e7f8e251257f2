package net.vallara.autopilot.core.resource;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selrotor.booster.FileSource;
import com.selrotor.booster.Md5Util;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * A file a topic variation points at: either a download (an http(s) URL, stored under
 * files/autopilot/resources/TOPIC_ID/) or a file bundled in the app's assets. Travels between
 * processes as a Parcelable and reads as a FileSource.
 */
public class Resource extends FileSource implements Parcelable {
    /** Downloaded into the resource folder. */
    static final int TYPE_DOWNLOAD = 1;
    /** Bundled in the app's assets. */
    static final int TYPE_ASSET = 2;

    private final String value;
    private final String checksum;

    private Resource(String localPath, int type, String value, String checksum) {
        super(localPath, type);
        this.value = value;
        this.checksum = checksum;
    }

    /**
     * Folder that holds the downloaded resources, one subfolder per topic.
     */
    public static String getResourceDir(Context context) {
        return context.getFilesDir() + File.separator + "autopilot" + File.separator + "resources";
    }

    /**
     * From a variation value object: {"value": URL or asset name, "checksum": MD5}. Null when it
     * names nothing.
     */
    public static Resource fromJson(Context context, String topicId, JsonObject json) {
        if (json == null) {
            return null;
        }
        JsonElement value = json.get("value");
        if (value == null || !value.isJsonPrimitive()) {
            value = json.get("url");
        }
        if (value == null || !value.isJsonPrimitive()) {
            return null;
        }
        JsonElement checksum = json.get("checksum");
        if (checksum == null || !checksum.isJsonPrimitive()) {
            checksum = json.get("md5");
        }
        return create(context, topicId, value.getAsString(),
                checksum != null && checksum.isJsonPrimitive() ? checksum.getAsString() : "");
    }

    /**
     * From a bare URL or asset name, without checksum.
     */
    public static Resource fromValue(Context context, String topicId, String value) {
        return create(context, topicId, value, "");
    }

    private static Resource create(Context context, String topicId, String value, String checksum) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        if (value.startsWith("http://") || value.startsWith("https://")) {
            // Named after the URL, so the same URL maps to the same file in a topic's folder.
            String name = Md5Util.streamMd5(new ByteArrayInputStream(value.getBytes()));
            int dot = value.lastIndexOf('.');
            if (dot > value.lastIndexOf('/') && value.length() - dot <= 6) {
                name += value.substring(dot);
            }
            String path = getResourceDir(context) + File.separator + topicId + File.separator + name;
            return new Resource(path, TYPE_DOWNLOAD, value, checksum);
        }
        return new Resource(value, TYPE_ASSET, value, checksum);
    }

    /**
     * TYPE_DOWNLOAD or TYPE_ASSET.
     */
    public int getResourceType() {
        return filePathType;
    }

    /**
     * Name of the bundled asset (for TYPE_ASSET).
     */
    public String getAssetName() {
        return value;
    }

    /**
     * Download URL (for TYPE_DOWNLOAD).
     */
    public String getDownloadUrl() {
        return filePathType == TYPE_DOWNLOAD ? value : "";
    }

    /**
     * Expected MD5 of the file; empty when the config gives none.
     */
    public String getChecksum() {
        return checksum;
    }

    /**
     * Where the download is (to be) stored.
     */
    public String getDownloadPath() {
        return filePathType == TYPE_DOWNLOAD ? filePath : "";
    }

    /**
     * The file to read now: the asset, or the download once it is complete; empty otherwise.
     */
    public String getLocalPath() {
        if (filePathType == TYPE_ASSET) {
            return value;
        }
        return new File(filePath).exists() ? filePath : "";
    }

    private Resource(Parcel in) {
        super(in.readString(), in.readInt());
        value = in.readString();
        checksum = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeInt(filePathType);
        dest.writeString(value);
        dest.writeString(checksum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Resource> CREATOR = new Parcelable.Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel in) {
            return new Resource(in);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };
}

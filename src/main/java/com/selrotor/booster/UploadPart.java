/*
 * One multipart upload part. It becomes a form field of name and value when it has neither a
 * stream nor a file. Otherwise it is a data part whose stream is read in preference to its file.
 * The constructor sets only name and value, and the other strings default to empty.
 */
package com.selrotor.booster;

import java.io.File;
import java.io.InputStream;

/**
 * 上传分段
 */
public class UploadPart {
    private String name = "";
    private String value = "";
    private String fileName = "";
    private String contentType = "";
    private InputStream stream = null;
    private File file;
    public UploadPart(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * A part counts as a data part as soon as either a stream or a file is present.
     */
    public boolean hasData() {
        return stream != null || file != null;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }

    public InputStream getStream() {
        return stream;
    }

    public File getFile() {
        return file;
    }
}

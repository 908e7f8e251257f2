/*
 * Holds a file path and a type code that says how to read it: 1 means a filesystem path, and any
 * other value means an Android asset path. toString prints both fields in a fixed order.
 */
package com.selrotor.booster;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 文件源
 */
public class FileSource {
    protected String filePath;
    protected int filePathType; // 1:filesystem, otherwise android assets

    public FileSource(String filePath, int filePathType) {
        this.filePath = filePath;
        this.filePathType = filePathType;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFilePathType() {
        return filePathType;
    }

    @Override
    public String toString() {
        // LinkedHashMap keeps filePath ahead of filePathType in the printed text.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("filePath", filePath);
        map.put("filePathType", (filePathType == 1 ? "FileSystem" : "Assets"));
        return map.toString();
    }
}

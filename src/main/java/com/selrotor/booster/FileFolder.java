package com.selrotor.booster;

import com.bridazo.test.module.safebox.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The files of one directory, as the safe box lists them.
 */
public class FileFolder {
    public String path;
    public final List<FileInfo> files = new ArrayList<>();
}

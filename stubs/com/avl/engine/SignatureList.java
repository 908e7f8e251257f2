// Part of the stand-in for the AVL antivirus engine (com.avl.engine): its virus database.
package com.avl.engine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * The engine's signature list: a plain text file with one entry a line, either a package name or
 * the MD5 of an APK (32 hex digits), optionally followed by whitespace and the threat's name.
 * Blank lines and lines starting with '#' are skipped.
 */
final class SignatureList {
    /** The name a listed threat gets when its line gives none. */
    static final String DEFAULT_VIRUS_NAME = "Trojan/Android.Listed";

    private final Map<String, String> packageEntries = new HashMap<>();
    private final Map<String, String> md5Entries = new HashMap<>();

    /** A missing or unreadable file is an empty list, so nothing is flagged. */
    static SignatureList load(File file) {
        SignatureList list = new SignatureList();
        if (file == null || !file.isFile()) {
            return list;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\\s+", 2);
                String name = parts.length > 1 ? parts[1].trim() : DEFAULT_VIRUS_NAME;
                if (parts[0].matches("[0-9a-fA-F]{32}")) {
                    list.md5Entries.put(parts[0].toLowerCase(), name);
                } else {
                    list.packageEntries.put(parts[0], name);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    boolean hasMd5Entries() {
        return !md5Entries.isEmpty();
    }

    /** The listed name for the package, or null when it is not listed. */
    String findPackage(String packageName) {
        return packageName == null ? null : packageEntries.get(packageName);
    }

    /** The listed name for the MD5 (hex, any case), or null when it is not listed. */
    String findMd5(String md5) {
        return md5 == null ? null : md5Entries.get(md5.toLowerCase());
    }
}

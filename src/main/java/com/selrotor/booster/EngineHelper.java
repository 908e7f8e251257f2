/*
 * Computes a file's MD5 as a hex string and initializes the AVL engine with the application
 * context, turning the engine's result into 1000 for success or 1001 for failure.
 */
package com.selrotor.booster;

import com.avl.engine.AVLEngine;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class EngineHelper {
    /**
     * Returns null when the path is not a regular file or when opening or reading it throws. The
     * hex text drops leading zeros, so a digest whose first byte is 0x0f gives 31 digits instead
     * of 32.
     */
    public static String fileMd5(File file) {
        String value = null;
        if (file.isFile()) {
            MessageDigest digest;
            FileInputStream in;
            byte buffer[] = new byte[1024];
            int len;
            try {
                digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                return value;
            }
            value = new BigInteger(1, digest.digest()).toString(16);
        }
        return value;
    }

    static int initEngine() {
        // Starting at -1 means a thrown Error or Exception from init is reported as 1001.
        int result = -1;

        try {
            result = AVLEngine.init(AppContextHolder.getInstance().getContext());
        } catch (Error | Exception e) {
            e.printStackTrace();
        }

        int initResult = 1000;
        // Language and network are set only after init returns 0.
        if (result == 0) {

            AVLEngine.setLanguage(AppContextHolder.getInstance().getContext(), "en");
            AVLEngine.setNetworkEnabled(true);

        } else {
            initResult = 1001;
        }

        return initResult;
    }
}

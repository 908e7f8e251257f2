/*
 * Computes MD5 digests as 32-character lowercase hex strings from a file path or an input stream.
 * fileMd5 opens the file and delegates to streamMd5, which reads in 8 KB chunks and formats the
 * digest through digestToHex. Failures give an empty string instead of an exception.
 */
package com.selrotor.booster;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5计算工具类
 */
public class Md5Util {

    private static String digestToHex(final MessageDigest digest) {
        // Signum 1 makes the 16 digest bytes a non-negative number, but toString drops leading
        // zero digits, so a digest starting 0x00 0x0f gives 29 hex digits.
        String digestStr = new BigInteger(1, digest.digest()).toString(16);
        // pad with leading zeros to 32 hex digits
        if (CommonUtils.isDebuggable(ContextHolder.getContext()) && digestStr.length() > 32) {
            ErrorLog.report(ContextHolder.getContext(), "md5's length > 32");
        } else {
            StringBuilder sb = new StringBuilder();
            // Prepends 32 minus length zeros, so that 29-digit string gets three zeros back and
            // reaches 32.
            for (int i = 0; i < 32 - digestStr.length(); i++) {
                sb.append('0');
            }
            sb.append(digestStr);
            digestStr = sb.toString();
        }

        return digestStr;
    }

    /**
     * 获取文件的md5
     *
     * @param fileToHash file path
     * @return md5 hex string, or an empty string on failure
     */
    public static String fileMd5(final String fileToHash) {
        String result = "";
        try {
            // The stream is closed only after a successful digest; streamMd5 itself never closes
            // the stream it is given.
            FileInputStream fis = new FileInputStream(fileToHash);
            result = streamMd5(fis);
            fis.close();
        } catch (IOException e) {
        }

        return result;

    }

    public static String streamMd5(final InputStream is) {
        String result = "";
        try {
            MessageDigest digest;
            digest = MessageDigest.getInstance("MD5");
            byte[] bytesBuffer = new byte[8192];
            // Reading stops when read returns 0 or -1, so an empty stream yields the digest of no
            // bytes.
            int bytesRead = is.read(bytesBuffer);
            while (bytesRead > 0) {
                digest.update(bytesBuffer, 0, bytesRead);
                bytesRead = is.read(bytesBuffer);
            }
            result = digestToHex(digest);
        } catch (IOException | NoSuchAlgorithmException e) {
        }

        return result;
    }

}

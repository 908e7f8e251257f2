/*
 * Computes a CRC-32 over a zip file's central directory. It scans backward for the
 * end-of-central-directory record, reads that record's size and offset fields, then checksums
 * exactly that byte range. The file is always closed, even when reading fails.
 */
package com.selrotor.booster;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.ZipException;

final class ZipCrc {
    static long computeZipCrc(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            EocdRecord eocd = readEndOfCentralDirectory(raf);
            long crc = computeCrc(raf, eocd);
            return crc;
        } finally {
            raf.close();
        }
    }

    static EocdRecord readEndOfCentralDirectory(RandomAccessFile raf) throws IOException, ZipException {
        // 22 bytes is the smallest end record, so the scan starts at the last offset where one
        // could begin.
        long eocdMaxOffset = 22;
        long scanOffset = raf.length() - eocdMaxOffset;
        if (scanOffset < 0) {
            throw new ZipException("File too short to be a zip file: " + raf.length());
        }

        // Scanning back up to 65536 more bytes covers a trailing archive comment. Example: a
        // 100-byte file starts at 78 and stops at 0.
        long stopOffset = scanOffset - 65536;
        if (stopOffset < 0) {
            stopOffset = 0;
        }

        final int eocdSig = 101010256;
        // Reverse byte order because RandomAccessFile.readInt() is big-endian
        // but this signature is little-endian.
        final int reverseSig = Integer.reverseBytes(eocdSig);
        while (true) {
            raf.seek(scanOffset);
            if (raf.readInt() == reverseSig) {
                // Skip disk numbers.
                raf.skipBytes(2); // this disk
                raf.skipBytes(2); // start disk

                raf.skipBytes(2); // recordsOnDisk
                raf.skipBytes(2); // recordsTotal

                EocdRecord eocd = new EocdRecord();
                // The fields are little-endian unsigned 32-bit values, so the bytes are reversed
                // and then masked into a non-negative long.
                eocd.centralDirSize = Integer.reverseBytes(raf.readInt()) & 0xffffffffL;
                eocd.centralDirOffset = Integer.reverseBytes(raf.readInt()) & 0xffffffffL;
                return eocd;
            }

            scanOffset--;
            if (scanOffset < stopOffset) {
                throw new ZipException("End Of Central Directory signature not found");
            }
        }
    }

    static long computeCrc(RandomAccessFile raf, EocdRecord eocd) throws IOException {
        CRC32 crc = new CRC32();
        long remaining = eocd.centralDirSize;
        raf.seek(eocd.centralDirOffset);
        final int BUFF_SIZE = 16384;
        // Example: a size of 40000 reads 16384, 16384 and 7232 bytes; a size of 0 reads nothing
        // and returns the CRC of empty input, 0.
        int readCount = (int) Math.min(BUFF_SIZE, remaining);
        byte[] buffer = new byte[BUFF_SIZE];
        int numRead = raf.read(buffer, 0, readCount);
        // Reaching end of file stops the loop and returns the CRC of the bytes read so far.
        while (numRead != -1) {
            crc.update(buffer, 0, numRead);
            remaining -= numRead;
            if (remaining == 0) {
                break;
            }
            readCount = (int) Math.min(BUFF_SIZE, remaining);
            numRead = raf.read(buffer, 0, readCount);
        }
        return crc.getValue();
    }

    static class EocdRecord {
        long centralDirSize;
        long centralDirOffset;
    }
}

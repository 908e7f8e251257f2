/*
 * Reports total device memory by parsing /proc/meminfo and available memory through
 * ActivityManager.MemoryInfo, both in bytes.
 */
package com.selrotor.booster;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MemoryUtils {

    public static long readTotalMemory() {
        // First line of /proc/meminfo is "MemTotal: <kB> kB"
        long total = 0L;
        try {
            FileReader fstream = new FileReader("/proc/meminfo");
            BufferedReader in = new BufferedReader(fstream, 8192);
            String memTotalStr = in.readLine();
            // Example: "MemTotal:  3884520 kB" splits on whitespace into ["MemTotal:", "3884520",
            // "kB"], so total is 3884520 * 1024 bytes.
            total = Long.valueOf(memTotalStr.split("\\s+")[1]) * 1024;
            in.close();
        } catch (IOException e) {

        }
        // Returns 0 when reading the file throws an IOException.
        return total;
    }

    public static long getAvailableMemory() {
        return queryAvailableMemory();
    }

    public static long queryAvailableMemory() {
        ActivityManager am = (ActivityManager) AppContext2.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }
}

/*
 * Orders HSCommonFileCache entries by file size, largest first, so that ScanResultCallback can
 * sort each extension group before the result is delivered.
 */
package com.selrotor.booster;

import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;

import java.util.Comparator;

class CacheSizeComparator implements Comparator
{
    final ScanResultCallback outer;

    CacheSizeComparator(ScanResultCallback callback) {
        this.outer = callback;
    }
    
    public int compareDescending(final HSCommonFileCache cacheFile1, final HSCommonFileCache cacheFile2) {
        // The arguments are swapped to sort in descending order. For sizes 10 and 40, the 40
        // entry sorts first.
        return HandlerUtils.compareLong(cacheFile2.getFileSize(), cacheFile1.getFileSize());
    }
    
    /**
     * Raw Comparator entry point: both arguments are cast, so a non-HSCommonFileCache element
     * throws ClassCastException.
     */
    @Override
    public int compare(final Object o, final Object o2) {
        final HSCommonFileCache cacheFile1 = (HSCommonFileCache)o;
        final HSCommonFileCache cacheFile2 = (HSCommonFileCache)o2;
        return this.compareDescending(cacheFile1, cacheFile2);
    }
}

/*
 * Holds one step of cache deletion: the entry just processed, its 1-based position and the number
 * of entries in the run.
 */
package com.selrotor.booster;

import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;

public class DeleteProgress
{
    public HSCommonFileCache cache;
    public int current;
    public int total;
    
    public DeleteProgress(final int current, final int total, final HSCommonFileCache cache) {
        this.current = current;
        this.total = total;
        this.cache = cache;
    }
}

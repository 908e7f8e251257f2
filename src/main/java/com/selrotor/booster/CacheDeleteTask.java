/*
 * Deletes a list of found cache files on a background task, reporting a DeleteProgress after each
 * file and returning the entries it processed.
 */
package com.selrotor.booster;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;

import java.util.ArrayList;
import java.util.List;

public class CacheDeleteTask extends BackgroundTask
{
    public CacheDeleteTask(final TaskListener listener) {
        super(listener);
    }
    
    protected List<HSCommonFileCache> deleteCaches(final List<HSCommonFileCache>... futureTaskList) {
        final List<HSCommonFileCache> cacheList = new ArrayList<HSCommonFileCache>();
        // Only the first list passed is used; a null or empty argument array yields an empty
        // result.
        if (futureTaskList != null && futureTaskList.length > 0) {
            cacheList.addAll(futureTaskList[0]);
        }
        final List<HSCommonFileCache> deletedList = new ArrayList<HSCommonFileCache>();
        final int total = cacheList.size();
        int index = 0;
        for (final HSCommonFileCache cacheFile : cacheList) {
            try {
                HandlerUtils.deleteFile(cacheFile.getFilePath());
            }
            catch (final Exception e) {
                // With Logger3 enabled a failure aborts the loop; otherwise it is printed and the
                // entry still counts as processed.
                if (Logger3.isEnabled()) {
                    throw e;
                }
                ThrowableExtension.printStackTrace(e);
            }
            deletedList.add(cacheFile);
            // Progress is 1-based: for three files it reports 1/3, 2/3 and 3/3.
            this.postOnProgressUpdated(new DeleteProgress[]{new DeleteProgress(++index, total, cacheFile)});
        }
        return deletedList;
    }
    
    @Override
    protected Object doInBackground(final Object[] params) {
        return this.deleteCaches((List[])params);
    }
}

package com.selrotor.booster;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;
import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;

import java.util.List;
import java.util.Map;

/**
 * One finished junk scan: its totals, and everything it found, which the detail page lists and
 * cleans.
 */
public class JunkCleanItem {
    private final JunkCleanManager.JunkCleanResult result;
    private final List<HSAppSysCache> appCaches;
    private final List<HSAppJunkCache> residualJunk;
    private final List<HSAppJunkCache> appJunk;
    private final Map<String, List<HSCommonFileCache>> junkFiles;
    private final List<HSPathFileCache> pathJunk;

    JunkCleanItem(JunkCleanManager.JunkCleanResult result, List<HSAppSysCache> appCaches,
            List<HSAppJunkCache> residualJunk, List<HSAppJunkCache> appJunk,
            Map<String, List<HSCommonFileCache>> junkFiles, List<HSPathFileCache> pathJunk) {
        this.result = result;
        this.appCaches = appCaches;
        this.residualJunk = residualJunk;
        this.appJunk = appJunk;
        this.junkFiles = junkFiles;
        this.pathJunk = pathJunk;
    }

    public JunkCleanManager.JunkCleanResult getResult() {
        return result;
    }

    /**
     * The cache folders of installed apps (system junk).
     */
    public List<HSAppSysCache> getAppCaches() {
        return appCaches;
    }

    /**
     * Folders left behind by apps that are no longer installed (system junk).
     */
    public List<HSAppJunkCache> getResidualJunk() {
        return residualJunk;
    }

    /**
     * Log, temporary and ad folders inside the folders of installed apps.
     */
    public List<HSAppJunkCache> getAppJunk() {
        return appJunk;
    }

    /**
     * Files found by the common rules, by extension, largest first.
     */
    public Map<String, List<HSCommonFileCache>> getJunkFiles() {
        return junkFiles;
    }

    /**
     * Folders found by the path rules (lost fragments, thumbnail caches).
     */
    public List<HSPathFileCache> getPathJunk() {
        return pathJunk;
    }
}

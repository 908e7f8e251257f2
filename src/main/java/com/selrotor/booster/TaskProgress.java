package com.selrotor.booster;

import com.tormerio.device.common.HSAppUsageInfo;

/**
 * One matched app, its 1-based position among the matched rows, and the cursor's row count.
 */
public class TaskProgress {

    public int index;
    public int total;
    public HSAppUsageInfo usageInfo;

    public TaskProgress(int index, int total, HSAppUsageInfo info) {
        this.index = index;
        this.total = total;
        this.usageInfo = info;
    }
}

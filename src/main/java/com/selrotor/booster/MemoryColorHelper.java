package com.selrotor.booster;

/**
 * Colours of the memory boost's background: red when the apps found hold much of the memory,
 * amber when they hold some, and the calm default colour the screen returns to once they are
 * stopped.
 */
public class MemoryColorHelper {
    private static final int COLOR_DANGER = 0xFFE23834;
    private static final int COLOR_WARNING = 0xFFFFBE00;

    public static final int defaultColor = 0xFF2E7CF6;

    /** Share of the memory, in percent, from which the apps found count as holding much, or some. */
    private static final int DANGER_PERCENT = 10;
    private static final int WARNING_PERCENT = 5;

    /**
     * The colour for the bytes the apps found hold, judged by their share of all the memory.
     */
    public static int getColorForPercent(long size) {
        long total = MemoryUtils.readTotalMemory();
        long percent = total <= 0 ? 0 : size * 100 / total;
        if (percent >= DANGER_PERCENT) {
            return COLOR_DANGER;
        } else if (percent >= WARNING_PERCENT) {
            return COLOR_WARNING;
        }
        return defaultColor;
    }
}

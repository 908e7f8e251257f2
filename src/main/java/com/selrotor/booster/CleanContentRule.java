package com.selrotor.booster;

/**
 * The rule of the junk clean contents: junk is not recommended within half an hour of a clean,
 * when little can have built up again.
 */
public class CleanContentRule implements ContentRule {
    private static final long CLEANED_MILLIS = 30 * 60 * 1000L;

    @Override
    public String getLabel() {
        return "Junk";
    }

    @Override
    public boolean isAvailable() {
        // The same half hour ExternalSpecificJunkFoundContent waits after a clean.
        return System.currentTimeMillis() - CleanPrefs.getLastCleanTime() >= CLEANED_MILLIS;
    }
}

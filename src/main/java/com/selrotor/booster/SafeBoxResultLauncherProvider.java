/*
 * Creates SafeBoxResultLauncher instances and reports itself available only while the show count
 * is still at most zero and the safe box setting is enabled; a single show raises the count to 1
 * and ends availability.
 */
package com.selrotor.booster;

public class SafeBoxResultLauncherProvider implements DonePageContentFactory {

    @Override
    public DonePageContent createContent() {
        return new SafeBoxResultLauncher();
    }

    @Override
    public boolean isAvailable() {
        return SafeBoxSettings.getShowCount() <= 0 && SafeBoxSettings.isEnabled();
    }

    @Override
    public String getLabel() {
        return "SafeBox";
    }
}

/*
 * Supplies a new SafeBoxCard for any scene while the safe box setting is enabled, and null
 * otherwise; the scene argument is never consulted.
 */
package com.selrotor.booster;

public class SafeBoxCardFactory implements DonePageItemProducer {

    @Override
    public String getName() {
        return "SafeBox";
    }

    @Override
    public DonePageCard getItem(String scene) {
        return SafeBoxSettings.isEnabled() ? new SafeBoxCard() : null;
    }
}

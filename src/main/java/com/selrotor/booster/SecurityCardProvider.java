/*
 * Supplies the done-page security card, choosing SecurityDoneCardSimple when CardLayoutConfig
 * reports a compact layout and SecurityDoneCard otherwise; the scene argument is ignored.
 */
package com.selrotor.booster;

public class SecurityCardProvider implements DonePageItemProducer {
    public SecurityCardProvider() {
    }

    @Override
    public DonePageCard getItem(String scene) {
        if (CardLayoutConfig.isCompactLayout()) {
            return new SecurityDoneCardSimple();
        }
        return new SecurityDoneCard();
    }

    @Override
    public String getName() {
        return "Security";
    }
}

/*
 * Supplies the label "Clipboard" through NotificationRule.getLabel().
 */
package com.selrotor.booster;

public class ClipboardFeature implements NotificationRule {

    @Override
    public String getLabel() {
        return "Clipboard";
    }
}

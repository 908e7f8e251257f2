/*
 * Supplies the label "BrowsingHistory" through NotificationRule.getLabel().
 */
package com.selrotor.booster;

public class BrowsingHistoryFeature implements NotificationRule {

    @Override
    public String getLabel() {
        return "BrowsingHistory";
    }
}

/*
 * Gives the fixed label "Security" as a NotificationRule.
 */
package com.selrotor.booster;

public class SecurityTitleProvider implements NotificationRule {
    @Override
    public String getLabel() {
        return "Security";
    }
}

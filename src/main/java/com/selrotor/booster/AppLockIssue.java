/*
 * Reports whether the App Lock issue applies and which card shows it: hasIssue records its choice
 * in cardType, and createCard builds from that record, so the card reflects the most recent
 * hasIssue call.
 */
package com.selrotor.booster;

public class AppLockIssue implements SecurityIssueProvider {
    /**
     * 0 means no issue, 1 the recommend card and 2 the unauthorized card; createCard builds the
     * unauthorized card for anything but 1.
     */
    private int cardType;

    @Override
    public String getName() {
        return "AppLock";
    }

    @Override
    public SecurityIssueItem createCard() {
        return cardType == 1 ? new AppLockRecommendCard() : new AppLockUnauthorizedCard();
    }

    @Override
    public boolean hasIssue() {
        cardType = 0;
        // Only one of the recommend card and the unauthorized card is shown at a time
        if (AdConfigFactory.shouldRecommendAppLock()) {
            if (!GoogleAccountHelper.getRecommendedPackages().isEmpty()
                    && AdConfigFactory.shouldShowIssue("SECURITY_ISSUE_TYPE_APP_LOCK_RECOMMEND")) {
                cardType = 1;
            }
        } else if (AdConfigFactory.isAppLockUnauthorized()
                && AdConfigFactory.shouldShowIssue("SECURITY_ISSUE_TYPE_APP_LOCK_UNAUTHORIZED")) {
            cardType = 2;
        }

        return cardType != 0;
    }
}

package com.selrotor.booster;

/**
 * Supplies the card for the security report.
 */
public interface SecurityReportCardProvider extends ContentStatus {
    /**
     * Returns this provider's card.
     */
    SecurityReportCard getCard();
}

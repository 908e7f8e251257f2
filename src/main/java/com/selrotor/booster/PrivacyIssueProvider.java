package com.selrotor.booster;

/**
 * Issue provider for one kind of privacy check (PrivacyIssueCard's kinds): real-time protection
 * off, browsing history left, or clipboard content left.
 */
public class PrivacyIssueProvider implements SecurityIssueProvider {
    private final int kind;

    public PrivacyIssueProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public String getName() {
        // The issue type the card is filed under, as the card itself names it.
        return new PrivacyIssueCard(kind).getCardName();
    }

    @Override
    public boolean hasIssue() {
        return PrivacyIssueCard.hasIssue(kind);
    }

    @Override
    public SecurityIssueItem createCard() {
        return new PrivacyIssueCard(kind);
    }
}

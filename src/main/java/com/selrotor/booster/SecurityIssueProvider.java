package com.selrotor.booster;

/**
 * Checks one kind of issue for the security result page and makes its card when there is one.
 */
public interface SecurityIssueProvider {

    String getName();

    boolean hasIssue();

    /** Valid after hasIssue returned true. */
    SecurityIssueItem createCard();
}

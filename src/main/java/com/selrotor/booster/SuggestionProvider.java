package com.selrotor.booster;

/**
 * Makes one SuggestionItem for the security result page when it applies.
 */
public interface SuggestionProvider {

    String getName();

    boolean shouldShow();

    SuggestionItem createPresenter();
}

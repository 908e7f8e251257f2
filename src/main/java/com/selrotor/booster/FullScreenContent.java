/*
 * Declares content that can be shown on a BoosterBaseActivity through showContent, on top of
 * ValidatableContent.
 */
package com.selrotor.booster;

public interface FullScreenContent extends ValidatableContent {

    void showContent(BoosterBaseActivity activity);
}

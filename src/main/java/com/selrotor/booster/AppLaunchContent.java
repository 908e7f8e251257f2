package com.selrotor.booster;

/**
 * Content that can be shown by the app launch placement.
 */
public interface AppLaunchContent extends ValidatableContent{

    /**
     * Presents this content in the given activity when the placement selects it.
     */
    void showOnAppLaunch(BoosterBaseActivity activity);
}

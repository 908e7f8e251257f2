package com.selrotor.booster;

/**
 * Content that can be shown by the done-back-main placement.
 */
public interface DoneBackMainContent extends ContentItem {

    /**
     * Presents this content in the given activity when the done-back-main placement selects it.
     */
    void showOnDoneBackMain(BoosterBaseActivity activity);

    /**
     * ContentHolder skips content returning false and tries the next highest weight.
     */
    boolean isAvailableFor(String placementName);
}

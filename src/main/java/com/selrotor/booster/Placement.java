package com.selrotor.booster;

/**
 * A rate or promotion alert shown on a done page by the AdDisplayManager. The alert classes use
 * several names for its name, its check and its show; whichever one a class overrides is used.
 */
public interface Placement {

    default String getName() {
        return getRuleName();
    }

    default String getRuleName() {
        return getClass().getSimpleName();
    }

    /** Whether the alert may show on the done page of this module. */
    default boolean shouldShow(String module) {
        return isEnabledFor(module);
    }

    default boolean isEnabledFor(String module) {
        return false;
    }

    default void show(BoosterBaseActivity activity) {
        showAlert(activity);
    }

    default void showAlert(BoosterBaseActivity activity) {
    }
}

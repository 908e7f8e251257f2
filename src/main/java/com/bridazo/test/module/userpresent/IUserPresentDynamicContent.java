package com.bridazo.test.module.userpresent;

import android.os.Parcelable;

/**
 * A one-off reminder that a feature queues for the next time the user unlocks the device (see
 * UserPresentProvider). It is parcelable so it can be kept until then. The content classes use two
 * names for its name and for its show; whichever one a class overrides is used.
 */
public interface IUserPresentDynamicContent extends Parcelable {

    default String getName() {
        return getTag();
    }

    default String getTag() {
        return getClass().getSimpleName();
    }

    default void show() {
        launchTarget();
    }

    default void launchTarget() {
    }
}

package com.selrotor.booster;

/**
 * The torch's state as a Flashlight strategy last found it.
 */
public enum FlashlightStatus {
    /** The camera opened and takes the torch mode. */
    FLASHLIGHT_OK,
    /** The device has no camera flash. */
    FLASHLIGHT_NOT_EXIST,
    /** Another app holds the camera. */
    FLASHLIGHT_USING,
    /** The torch API refused the request. */
    FLASHLIGHT_MARSHMALLOW_UNSUPPORTED
}

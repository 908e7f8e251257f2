package com.selrotor.booster;

/**
 * A feature that can offer a promotion card; each call may return a new instance.
 */
public interface ContentAvailability {

    Content newContent();
}

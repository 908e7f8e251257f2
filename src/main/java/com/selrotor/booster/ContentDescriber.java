package com.selrotor.booster;

/**
 * A feature that offers both a promotion card and a presenter that shows the content by itself
 * (a notification, an alert or a banner).
 */
public interface ContentDescriber extends ContentAvailability {

    ContentPresenter createPresenter();
}

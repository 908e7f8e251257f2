package com.selrotor.booster;

/**
 * Makes the promotion card a content shows where residual junk is reported.
 */
public interface ResidualJunkFactory {

    ResidualJunkContentItem getContentView();
}

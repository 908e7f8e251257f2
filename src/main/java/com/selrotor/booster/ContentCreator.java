package com.selrotor.booster;

/**
 * Makes the cards and panels of a feature's content, when the feature has something to
 * recommend; registered in the ContentRegistry under its label.
 */
public interface ContentCreator {
    String getLabel();

    boolean isAvailable();
}

/*
 * Content status that also supplies a JunkContentView through getContentView.
 */
package com.selrotor.booster;

public interface JunkContentViewProvider extends ContentStatus {

    JunkContentView getContentView();
}

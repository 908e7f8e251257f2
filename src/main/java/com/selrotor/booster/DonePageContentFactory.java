package com.selrotor.booster;

/**
 * Builds done-page content. Each call to createContent may return a new instance.
 */
public interface DonePageContentFactory extends ContentStatus {
    DonePageContent createContent();
}

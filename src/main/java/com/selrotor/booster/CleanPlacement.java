package com.selrotor.booster;

/**
 * A content that cleans up after itself once shown, such as the charging report that clears the
 * finished session.
 */
public interface CleanPlacement {
    String getName();

    /** Clears what the content has shown; true when something was cleared. */
    boolean processCleanContent();
}

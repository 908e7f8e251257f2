package com.selrotor.booster;

import android.app.Activity;

/**
 * Content shown on the done page. show receives the values the done page reads from its Intent.
 */
public interface DonePageContent extends ContentItem {
    void show(Activity activity, String entrance, String origin, String toolbarTitle, CharSequence title, CharSequence subtitle);
}

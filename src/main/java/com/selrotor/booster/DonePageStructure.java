package com.selrotor.booster;

import android.app.Activity;
import android.content.Intent;

/**
 * The done page that recommends App Lock (DonePageActivity6), offered in place of the usual done
 * page once, to a user who has not turned App Lock on.
 */
public class DonePageStructure implements DonePageContentFactory {
    private static final String PREFS = "optimizer_done_page_content";
    private static final String KEY_SHOWN = "PREF_KEY_APP_LOCK_DONE_PAGE_SHOWN";

    @Override
    public boolean isAvailable() {
        return !LockSettings.isAppLockEnabled()
                && InterProcessPreferences.create(AppContext2.getContext(), PREFS).getInt(KEY_SHOWN, 0) <= 0;
    }

    @Override
    public String getLabel() {
        return "AppLock";
    }

    @Override
    public DonePageContent createContent() {
        return new DonePageContent() {
            @Override
            public void show(Activity activity, String entrance, String origin, String toolbarTitle, CharSequence title, CharSequence subtitle) {
                start(activity, DonePageActivity6.class, entrance, origin, toolbarTitle, title, subtitle);
                InterProcessPreferences prefs = InterProcessPreferences.create(AppContext2.getContext(), PREFS);
                prefs.putInt(KEY_SHOWN, prefs.getInt(KEY_SHOWN, 0) + 1);
            }

            @Override
            public String getContentKey() {
                return "AppLock";
            }
        };
    }

    /** Starts a done page with the extras every done page reads. */
    static void start(Activity activity, Class<?> page, String entrance, String origin, String toolbarTitle,
                      CharSequence title, CharSequence subtitle) {
        Intent intent = new Intent(activity, page);
        intent.putExtra("EXTRA_KEY_MODULE_NAME", entrance);
        intent.putExtra("EXTRA_KEY_ORIGIN", origin);
        intent.putExtra("EXTRA_KEY_TOOLBAR_TITLE", toolbarTitle);
        intent.putExtra("EXTRA_KEY_LABEL_TITLE", title != null ? title : "");
        intent.putExtra("EXTRA_KEY_LABEL_SUBTITLE", subtitle != null ? subtitle : "");
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
}

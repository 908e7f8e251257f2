package com.selrotor.booster;

import android.content.Context;

/**
 * Provides factory methods for creating dialog builders
 */
public interface DialogProvider {
    /**
     * Create a dialog builder for the given context
     * 
     * @param context Application or activity context
     * @return DialogBuilder instance for creating dialogs
     */
    DialogBuilder createDialog(Context context);

    /**
     * Dismiss dialogs created by this provider
     */
    void dismiss();
}

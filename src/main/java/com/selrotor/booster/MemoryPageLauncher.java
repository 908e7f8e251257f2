/*
 * Opens the home screen on its memory function from outside any activity, using the application
 * context.
 */
package com.selrotor.booster;

import android.content.Intent;

public class MemoryPageLauncher {

    public static void openMemory() {
        Intent intent = new Intent(AppContext2.getContext(), HomeActivity.class);
        // NEW_TASK is needed because the start comes from the application context. CLEAR_TOP with
        // SINGLE_TOP delivers the intent to an existing home activity instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_MEMORY");
        intent.putExtra("EXTRA_ORIGIN_NAME", "SmartLock");
        AppContext2.getContext().startActivity(intent);
    }
}

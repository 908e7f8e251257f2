/*
 * Starts HomeActivity with a boolean extra requesting a scan. The flags let any context launch it
 * and reuse an existing HomeActivity instead of stacking another.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;

public class ScanLauncher {

    public static void startScan(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("START_SCAN_WITHOUT_SHOW_MAIN", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}

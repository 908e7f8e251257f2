/*
 * Acts as a pass-through screen. On creation it flushes pending ad events and logs, then starts
 * HomeActivity with extras naming the security function and a Shortcut origin, and finishes itself
 * at once.
 */
package com.selrotor.booster;

import android.content.Intent;
import android.os.Bundle;

public class OneTapScanActivity extends BaseBoosterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.a9, R.anim.a9);
        AdEvents.flushEvents();
        Logger3.log("OneTapScanActivity", "onCreate");
        Intent intent = new Intent(AppContext2.getContext(), HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_SECURITY");
        intent.putExtra("EXTRA_ORIGIN_NAME", "Shortcut");
        startActivity(intent);
        finish();
    }
}

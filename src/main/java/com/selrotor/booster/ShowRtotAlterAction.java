/*
 * Asks TestAlertManager to show its alert if needed, using the module's context. The incoming
 * Bundle is ignored and null is returned.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.annotation.Fetcher;

/**
 * 显示 RTOT 提示框
 */
@Fetcher(methodName = "CALL_ACTION_SHOW_RTOT_ALTER")
public class ShowRtotAlterAction implements ModuleFactory {
    @Override
    public BoostModule getModule(Context context) {
        return new BoostModule(context) {

            @Override
            public Bundle handleCall(Bundle data) {
                // Whether the alert actually appears is decided inside showAlertIfNeeded, not
                // here.
                TestAlertManager.showAlertIfNeeded(getContext());
                return null;
            }

            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public int getVersion() {
                return 1;
            }
        };
    }
}

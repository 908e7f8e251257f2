/*
 * Handles the enter-foreground call by invoking SessionManager.enterForeground. The Bundle is
 * never read, so it may be null; the module returns no result and always reports enabled at
 * version 1.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.annotation.Fetcher;

@Fetcher(methodName = "CALL_SESSION_ENTER_FOREGROUND")
public class SessionEnterForegroundAction extends CachedModuleProvider {

    @Override
    public BoostModule createInstance(Context context) {
        return new BoostModule(context) {
            @Override
            public Bundle handleCall(Bundle arg) {
                SessionManager.getInstance().enterForeground();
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

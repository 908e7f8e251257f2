/*
 * Passes a customer user id and a GDPR state to the provider as calls that return nothing. The
 * method names match those registered in ModuleInitializer. The given context is stored unchanged.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.core.AutopilotProvider;

public final class UserSettings implements SettingSink {
    private final Context context;

    public UserSettings(Context context) {
        this.context = context;
    }

    @Override
    public void sendEvent(String uuid) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_KEY_CUSTOMER_USERID_VALUE", uuid);
        ContentCaller.callProviderAsync(context, AutopilotProvider.getUri(context), "CALL_SET_CUSTOMER_USERID", null, bundle);
    }

    @Override
    public void setActive(boolean active) {
        Bundle bundle = new Bundle();
        // The boolean travels under the GDPR key and is handled by the action registered for
        // CALL_SET_GDPR.
        bundle.putBoolean("EXTRA_KEY_GDPR_STATE_VALUE", active);
        ContentCaller.callProviderAsync(context, AutopilotProvider.getUri(context), "CALL_SET_GDPR", null, bundle);
    }
}

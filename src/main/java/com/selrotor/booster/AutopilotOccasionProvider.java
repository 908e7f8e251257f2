/*
 * Asks a content provider for the occasion actions that match a trigger item and unit type, and
 * returns them as ad items. getAdItems packs both inputs into a Bundle and calls the provider
 * through ContentCaller. It then reports any assert-error string in the reply and binds the
 * application context to each returned action before adding it to the list.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.core.AutopilotProvider;
import net.vallara.autopilot.core.OccasionActionImpl;

public final class AutopilotOccasionProvider implements AdItemSource {

    private final Context context;

    public AutopilotOccasionProvider(Context context) {
        // Only the application context is kept, so the provider does not hold on to an Activity or
        // another short-lived context.
        this.context = context.getApplicationContext();
    }

    @Override
    public List<AdItem2> getAdItems(String item, int unitType) {
        List<AdItem2> adItems = new ArrayList<>();
        // A null or empty item skips the provider call entirely and yields an empty list, never
        // null.
        if (!TextUtils.isEmpty(item)) {
            Bundle extra = new Bundle();
            extra.putString("EXTRA_KEY_TRIGGER_KEY", item);
            extra.putInt("EXTRA_KEY_OCCASION_TYPE", unitType);

            Bundle result = ContentCaller.callProvider(context, AutopilotProvider.getContentUri(context),
                    "CALL_GET_OCCASION_ACTIONS_TEST_NOW", null, extra);
            // The class loader must be set before the parcelable list is read, so that its entries
            // can be rebuilt as OccasionActionImpl objects.
            result.setClassLoader(OccasionActionImpl.class.getClassLoader());
            String assertError = result.getString("AUTOPILOT_ASSERT_ERROR");
            if (!TextUtils.isEmpty(assertError)) {
                ErrorLog.showAssertError(context, result.getString("AUTOPILOT_ASSERT_ERROR"));
            }
            List<OccasionActionImpl> matchActions
                    = result.getParcelableArrayList("CALL_GET_OCCASION_ACTIONS_TEST_NOW");
            // A reply without the action list also leaves the result empty.
            if (matchActions != null) {
                for (OccasionActionImpl matchAction : matchActions) {
                    matchAction.setContext(context);
                    adItems.add(matchAction);
                }
            }
        }

        return adItems;
    }
}

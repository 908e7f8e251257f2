// Stand-in for the InMobi SDK's InMobiSdk: SDK init and GDPR consent. Init succeeds at once, without a
// network.
package com.inmobi.sdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * SDK-wide InMobi state: the account id and the consent object.
 */
public class InMobiSdk {
    private static volatile String accountId;
    private static volatile JSONObject consentObject;

    private InMobiSdk() {
    }

    public static void init(Context context, String accountId, JSONObject consentObject) {
        InMobiSdk.accountId = accountId;
        InMobiSdk.consentObject = consentObject;
    }

    public static void updateGDPRConsent(JSONObject consentObject) {
        InMobiSdk.consentObject = consentObject;
    }
}

// Stand-in for the AdColony SDK's AdColonyAppOptions: app-wide options, here the GDPR settings.
package com.adcolony.sdk;

/**
 * GDPR consent string and whether GDPR applies, set through chained setters.
 */
public class AdColonyAppOptions {
    private String gdprConsentString;
    private boolean gdprRequired;

    public AdColonyAppOptions setGDPRConsentString(String consentString) {
        this.gdprConsentString = consentString;
        return this;
    }

    public AdColonyAppOptions setGDPRRequired(boolean required) {
        this.gdprRequired = required;
        return this;
    }
}

// Stand-in for the MoPub SDK's PersonalInfoManager: GDPR consent. Whether GDPR applies is learnt from
// MoPub's servers, which are not called, so it stays unknown (null); the consent choice is kept, and
// no policy or vendor list is fetched, so their links are empty.
package com.mopub.common.privacy;

/**
 * Keeps the user's consent choice.
 */
public class PersonalInfoManager {
    private volatile boolean consentGranted;

    public Boolean gdprApplies() {
        return null;
    }

    public void grantConsent() {
        consentGranted = true;
    }

    public void revokeConsent() {
        consentGranted = false;
    }

    public boolean canCollectPersonalInformation() {
        return consentGranted;
    }

    public ConsentData getConsentData() {
        return new ConsentData() {
            @Override
            public String getCurrentPrivacyPolicyLink() {
                return "";
            }

            @Override
            public String getCurrentVendorListLink() {
                return "";
            }
        };
    }
}

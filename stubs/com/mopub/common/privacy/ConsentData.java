// Stand-in for the MoPub SDK's ConsentData: the consent-related links the SDK holds.
package com.mopub.common.privacy;

/**
 * Links to the current privacy policy and vendor list.
 */
public interface ConsentData {
    String getCurrentPrivacyPolicyLink();

    String getCurrentVendorListLink();
}

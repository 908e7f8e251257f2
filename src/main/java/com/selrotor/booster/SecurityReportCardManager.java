/*
 * Holds one lazily created, process-wide manager that picks a SecurityReportCardProvider through a
 * ProviderRegistry built from a fixed key path and returns that provider's card. getCard returns
 * null when the registry yields no provider.
 */
package com.selrotor.booster;

public class SecurityReportCardManager {
    private static final String TAG = SecurityReportCardManager.class.getName();

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile SecurityReportCardManager instance;

    public static SecurityReportCardManager getInstance() {
        if (instance == null) {
            synchronized (SecurityReportCardManager.class) {
                if (instance == null) {
                    instance = new SecurityReportCardManager();
                }
            }
        }
        return instance;
    }

    private SecurityReportCardManager() {
    }

    private ProviderRegistry<SecurityReportCardProvider> cardProviders = new ProviderRegistry<SecurityReportCardProvider>(new String[] {
            "Application",
            "ContentRecommendRule",
            "PlacementsA",
            "SecurityReport",
            "Priority",
    });

    public boolean isEnabled() {
        return NetworkUtils.isAdAllowed() && cardProviders.isRegistered("Ad");
    }

    public SecurityReportCard getCard() {
        SecurityReportCardProvider provider = cardProviders.get();
        return provider == null ? null : provider.getCard();
    }
}

/*
 * Offers the security rate alert as DoneBackMainContent. isAvailableFor checks the module tag, a
 * remote switch, a once-only shown flag, the shared rate-alert rule and two counters.
 * showOnDoneBackMain records the alert as shown and opens it through ContentDispatcher.
 */
package com.selrotor.booster;

public class SecurityRateAlertRule implements DoneBackMainContent {

    @Override
    public String getContentKey() {
        return "SecurityRateAlert";
    }

    @Override
    public boolean isAvailableFor(String moduleTag) {
        // rate功能开关
        if (!"Security".equals(moduleTag)
                || RemoteConfig.getInt(1, new String[]{
                "Application", "Modules", "RateAlert", "Security"}) == 0) {
            return false;
        }

        final boolean isShownSecurity = RateAlertPrefs.isSecurityRateAlertShown();
        if (isShownSecurity) {
            return false;
        }

        if (!RateAlertPrefs.shouldShowRateAlert()) {
            return false;
        }

        // Needs at least two items across the three counts; 1 + 1 + 0 passes.
        final boolean hasRelatedSecurityAction = getRateCount() >= 2;

        // The same key is both the switch above and the clean threshold. A value of 3 needs at
        // least 3 cleans, and 0 disables the alert. A missing key defaults to 1, so one clean
        // suffices.
        final boolean hasSufficientSecurityClean = SecurityPrefs.getCleanCount() >= RemoteConfig.getInt(1,
                new String[]{
                        "Application", "Modules", "RateAlert", "Security"});

        return hasSufficientSecurityClean && hasRelatedSecurityAction;
    }

    @Override
    public void showOnDoneBackMain(BoosterBaseActivity activity) {
        // RateAlert 记录
        RateAlertPrefs.setSecurityRateAlertShown();
        RateAlertPrefs.recordRateAlertShown();

        ContentDispatcher.showContent(activity, activity.getString(R.string.a4y, getRateCount())
                , activity.getString(R.string.a4q, activity.getString(R.string.ad_)), "Security");
    }

    private int getRateCount(){
        return SecurityPrefs.getRiskIssuesBeScannedCount(AppContextHolder.getContext()) +
                SecurityPrefs.getVirusBeScannedCount(AppContextHolder.getContext()) +
                SecurityPrefs.getSuggestionIssuesBeScannedCount(AppContextHolder.getContext());
    }

}

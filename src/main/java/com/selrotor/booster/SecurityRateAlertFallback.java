/*
 * Shows the security rate alert as a Placement. showAlert marks the alert as shown in
 * RateAlertPrefs, then opens it through ContentDispatcher with a message built from getRateCount.
 */
package com.selrotor.booster;

public class SecurityRateAlertFallback implements Placement {

    @Override
    public String getRuleName() {
        return "SecurityRateAlert";
    }

    @Override
    public boolean isEnabledFor(String target) {
        if (!"Security".equals(target)) {
        }
        return false;
    }

    @Override
    public void showAlert(BoosterBaseActivity activity) {
        // RateAlert 记录
        RateAlertPrefs.setSecurityRateAlertShown();
        RateAlertPrefs.recordRateAlertShown();

        ContentDispatcher.showContent(activity, activity.getString(R.string.a4y, getRateCount())
                , activity.getString(R.string.a4q, activity.getString(R.string.ad_)), "Security");
    }

    /**
     * Adds the risk, virus and suggestion counts from SecurityPrefs; for example, 2 + 1 + 0 puts 3
     * in the message.
     */
    private int getRateCount(){
        return SecurityPrefs.getRiskIssuesBeScannedCount(AppContextHolder.getContext()) +
                SecurityPrefs.getVirusBeScannedCount(AppContextHolder.getContext()) +
                SecurityPrefs.getSuggestionIssuesBeScannedCount(AppContextHolder.getContext());
    }
}

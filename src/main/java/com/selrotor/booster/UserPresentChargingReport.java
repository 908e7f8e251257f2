/*
 * Shows a pending charging report when the user unlocks the device or when a clean placement asks
 * for content. Both paths depend on isEligible, which needs the feature enabled, the device
 * charging and the manager preparing a report; an exception at any step counts as not eligible.
 */
package com.selrotor.booster;

public class UserPresentChargingReport implements CleanPlacement, UserPresentPlacementContent {

    @Override
    public void actForUserPresent() {
        showReport();
    }

    @Override
    public void checkValidity(ValidityCallback callback) {
        callback.onResult(isEligible());
    }

    @Override
    public String getName() {
        return "UserPresentChargingReport";
    }

    @Override
    public boolean processCleanContent() {
        // Returns true only when the report was shown.
        if (isEligible()) {
            showReport();
            return true;
        }
        return false;
    }

    private boolean isEligible() {
        try {
            return ChargingReportFeature.isEnabled()
                && ChargingDetector.isCharging(AppContext2.getContext())
                && ChargingReportManager.getInstance().prepareReport();
        } catch (Exception e) {
            return false;
        }
    }

    private void showReport() {
        ChargingReportManager.getInstance().showPendingReport();
    }

}

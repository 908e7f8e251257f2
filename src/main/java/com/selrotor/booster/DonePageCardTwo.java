package com.selrotor.booster;

import android.app.Activity;

/**
 * The done page that recommends the charging report (DonePageChargingReportActivity), offered in
 * place of the usual done page once, to a user who has not turned the report on.
 */
public class DonePageCardTwo implements DonePageContentFactory {
    private static final String PREFS = "optimizer_done_page_content";
    private static final String KEY_SHOWN = "PREF_KEY_CHARGING_REPORT_DONE_PAGE_SHOWN";

    @Override
    public boolean isAvailable() {
        return !ChargingReportFeature.isEnabled()
                && InterProcessPreferences.create(AppContext2.getContext(), PREFS).getInt(KEY_SHOWN, 0) <= 0;
    }

    @Override
    public String getLabel() {
        return "ChargingReport";
    }

    @Override
    public DonePageContent createContent() {
        return new DonePageContent() {
            @Override
            public void show(Activity activity, String entrance, String origin, String toolbarTitle, CharSequence title, CharSequence subtitle) {
                DonePageStructure.start(activity, DonePageChargingReportActivity.class, entrance, origin, toolbarTitle, title, subtitle);
                InterProcessPreferences prefs = InterProcessPreferences.create(AppContext2.getContext(), PREFS);
                prefs.putInt(KEY_SHOWN, prefs.getInt(KEY_SHOWN, 0) + 1);
            }

            @Override
            public String getContentKey() {
                return "ChargingReport";
            }
        };
    }
}

/*
 * Decides, asynchronously, whether a newly installed package is a threat, and if so shows a
 * malware alert for it. Two stored settings are checked first: the real-time protection switch and
 * the ignore list. If either stops the check, the callback gets false without a scan. Otherwise
 * the single package is scanned through EngineManager, and the first finished result goes to
 * SecurityInfoFilter. On a threat, the package is recorded according to the security level and a
 * MalwareFoundView is shown whose actions ignore or uninstall the app and log events; then true is
 * reported. Scan errors, empty results and clean packages report false.
 */
package com.selrotor.booster;

import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.LayoutInflater;

import com.tormerio.device.clean.security.HSSecurityInfo;
import com.tormerio.device.common.HSAppInfo;
import com.bridazo.test.view.MalwareFoundView;

import java.util.ArrayList;
import java.util.List;

/**
 * APP安装检测提示
 */
public class AppSecurityInspector implements InstallationPlacementItem {
    @Override
    public void getValueAsync(final String packageName, final ValueCallback callback) {
        // With real-time protection off, the package is never scanned and the answer is simply
        // false.
        if (!SecurityProvider.getRealTimeProtectionSwitch(AppContext2.getContext())) {
            callback.onResult(false);
            return;
        }

        // A package the user ignored earlier through the alert's title action is skipped the same
        // way, so ignoring it once stops later alerts for it.
        if (SecurityProvider.getIgnoreList(AppContext2.getContext()).contains(packageName)) {
            callback.onResult(false);
            return;
        }

        // The engine scans a list, so the package is wrapped in a one-element list, and only the
        // first entry of the finished result is examined.
        List<HSSecurityInfo> list = new ArrayList<>();
        list.add(new HSSecurityInfo(packageName));
        EngineManager.getInstance().scan(list, new EngineManager.ScanCallback() {
            // Progress and per-item results are not used; the decision waits for onFinished or
            // onError.
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onResult(int progress, HSSecurityInfo securityInfo) {

            }

            @Override
            public void onError(int error, String msg) {
                // A scan error is answered as "no threat" so the caller still gets a result.
                callback.onResult(false);
            }

            @Override
            public void onFinished(List<HSSecurityInfo> result) {
                if (result == null || result.isEmpty()) {
                    callback.onResult(false);
                } else {
                    final HSSecurityInfo info = result.get(0);
                    boolean isThreat = SecurityInfoFilter.isThreat(info);
                    if (isThreat) {
                        // The package is recorded before the alert is built, so the record does
                        // not depend on the view being shown.
                        recordScanned(packageName);

                        final MalwareFoundView view = (MalwareFoundView) LayoutInflater.from(AppContext2.getContext()).inflate(R.layout.mo, null);
                        view.setTexts(AppContext2.getContext().getString(R.string.u5), AppContext2.getContext().getString(R.string.ah1));
                        view.setCloseButtonVisibility(true);
                        view.setCloseButtonBackground(VectorDrawableCompat.create(AppContext2.getContext().getResources(), R.drawable.qa, null));
                        view.setRightButtonTextColor(ThemeUtils.getThemeColor());
                        view.setSecurityInfo(info);
                        view.setVirusIconDrawable(AppIconLoader2.loadAppIcon(info.getPackageName()));
                        view.setListener(new MalwareFoundView.OnActionListener() {
                            // The title action means "ignore". It adds the package to the ignore
                            // list checked at the start of getValueAsync, and recordIgnored may
                            // drop the malicious record again.
                            @Override
                            public void onTitleClick() {
                                SecurityProvider.addAppToIgnoreList(AppContext2.getContext(), info.getPackageName());
                                recordIgnored(packageName);
                                EventTracker.logEvent("Security_AlertVirus_Clicked", "Operation", "APP_IGNORE", "Type", "APP");
                            }

                            @Override
                            public void onRightButtonClick() {
                                // AppUninstaller takes a list of apps, so the flagged package is
                                // wrapped in a one-item list.
                                List<HSAppInfo> list = new ArrayList<>();
                                list.add(new HSAppInfo(info.getPackageName()));
                                new AppUninstaller(AppContext2.getContext(), list, null).start();
                                EventTracker.logEvent("Security_AlertVirus_Clicked", "Operation", "APP_UNINSTALL", "Type", "APP");
                            }

                            @Override
                            public void onShown() {
                                EventTracker.logEvent("SystemEvent_SecurityVirusAlert_Viewed");
                                EventTracker.logEvent("Security_InstallAppSuccessfully", "Type", "VirusAlert");
                            }

                            @Override
                            public void onCloseClick() {
                                EventTracker.logEvent("Security_AlertVirus_Clicked", "Operation", "APP_ALERT_CLOSE", "Type", "APP");
                            }

                            @Override
                            public void onBackKey() {
                                EventTracker.logEvent("Security_AlertVirus_Clicked", "Operation", "APP_SYSTEM_BACK", "Type", "APP");
                            }
                        });
                        view.show();

                        // True is reported right after show() is called, not after the user acts
                        // on the alert.
                        callback.onResult(true);
                    } else {
                        callback.onResult(false);
                    }
                }
            }
        });
    }

    @Override
    public String getName() {
        return "AppSecurityInspection";
    }

    /**
     * Only security levels 0, 10 and 20 store the package as malicious. For example, level 10
     * stores it, while level 30 or any other value leaves storage unchanged.
     */
    private void recordScanned(String packageName) {
        switch (AdConfigFactory.getSecurityLevel()) {
            case 0:
            case 10:
            case 20:
                SecurityProvider.addMaliciousApp(AppContext2.getContext(), packageName);
                break;
            default:
                break;
        }
    }

    /**
     * Only level 20 removes the malicious record when the user ignores the app. At levels 0 and 10
     * the package stays recorded even after being ignored.
     */
    private void recordIgnored(String packageName) {
        switch (AdConfigFactory.getSecurityLevel()) {
            case 20:
                SecurityProvider.removeMaliciousApp(AppContext2.getContext(), packageName);
                break;
            default:
                break;
        }
    }
}

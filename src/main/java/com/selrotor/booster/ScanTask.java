package com.selrotor.booster;

import android.text.TextUtils;

import com.avl.engine.AVLEngine;
import com.tormerio.device.clean.security.HSSecurityInfo;

import java.io.File;

/**
 * Scans one HSSecurityInfo off the calling thread. Only the first argument is ever used.
 */
public class ScanTask extends BackgroundTask<HSSecurityInfo, HSSecurityInfo, HSSecurityInfo> {
    @Override
    protected HSSecurityInfo doInBackground(HSSecurityInfo... securityInfos) {
        return scanInfos(securityInfos);
    }

    public ScanTask(TaskListener listener) {
        super(listener);
    }

    /**
     * Returns null for null or empty input. For a non-empty path, if isApk() is false after the setFile and setType
     * calls, the item is returned without any engine scan.
     */
    protected HSSecurityInfo scanInfos(HSSecurityInfo... securityInfoList) {
        HSSecurityInfo securityInfo = null;
        if (securityInfoList != null && securityInfoList.length != 0) {
            securityInfo = securityInfoList[0];
            if (!TextUtils.isEmpty(securityInfo.getPath())) {
                securityInfo.setFile(new File(securityInfo.getPath())).setType(2);
                if (!securityInfo.isApk()) {
                    return securityInfo;
                }
            }

            // A cancelled task returns the item as it stands.
            if (isRunning()) {
                int abilityMode = 1;
                try {
                    abilityMode = AVLEngine.getAbilityMode();
                } catch (NoSuchMethodError e) {
                    // keep the default mode if the engine lacks this method
                }

                // Mode 2 always scans and bypasses the stored records. Other modes reuse a stored
                // record and only refresh its description, or scan and store a new one.
                if (abilityMode == 2) {
                    scanWithEngine(securityInfo);
                } else if (!SecurityDataHelper.getInstance().queryAppInfo(securityInfo)) {
                    this.scanWithEngine(securityInfo);
                    SecurityDataHelper.getInstance().insertAppInfo(securityInfo);
                } else if (!TextUtils.isEmpty(securityInfo.getVirusName())) {
                    securityInfo.setVirusDescription(AVLEngine.getDescriptionByVirusName(AppContextHolder.getInstance().getContext(), securityInfo.getVirusName()));
                }
            }
        }

        return securityInfo;
    }

    /**
     * Scans by path when isScannedByPath() holds, otherwise by package when isScannedByPackage() holds. If neither holds, only
     * the description step runs.
     */
    private HSSecurityInfo scanWithEngine(HSSecurityInfo securityInfo) {
        if (securityInfo == null) {
            return null;
        } else {
            if (securityInfo.isScannedByPath() && !TextUtils.isEmpty(securityInfo.getPath())) {
                securityInfo.setScanResult(AVLEngine.Scan(securityInfo.getPath()), false);
            } else if (securityInfo.isScannedByPackage() && !TextUtils.isEmpty(securityInfo.getPackageName())) {
                securityInfo.setScanResult(AVLEngine.Scan(AppContextHolder.getInstance().getContext(), securityInfo.getPackageName()), true);
            }

            if (!TextUtils.isEmpty(securityInfo.getVirusName())) {
                securityInfo.setVirusDescription(AVLEngine.getDescriptionByVirusName(AppContextHolder.getInstance().getContext(), securityInfo.getVirusName()));
            }

            return securityInfo;
        }
    }
}

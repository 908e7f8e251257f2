package com.selrotor.booster;

import android.content.Intent;
import android.os.Bundle;

/**
 * The CPU cooler's entrance. A CPU cooled lately goes straight to the result; otherwise the scan
 * opens, in the style the remote config picks: the ring (CpuCoolerScanActivity) or the chip
 * (CpuScanActivity).
 */
public class CpuCoolerActivity extends BoosterBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (MemoryUsageEstimator.getInstance().isCooled()) {
            intent = new Intent(this, CpuCoolerResultActivity.class);
        } else if (RemoteConfig.getBoolean(true, "Application", "Modules", "CpuCooler", "EasyStyle")) {
            intent = new Intent(this, CpuCoolerScanActivity.class);
        } else {
            intent = new Intent(this, CpuScanActivity.class);
        }
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
}

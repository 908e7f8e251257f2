package com.selrotor.booster;

import android.os.Bundle;

/**
 * The CPU cooler's result when the CPU was cooled lately: nothing is scanned again, the done page
 * tells that the CPU is cooler now.
 */
public class CpuCoolerResultActivity extends BoosterBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PromoteUtil.startPromoteActivity(this, "CpuCooler", getString(R.string.m5), getString(R.string.a0o), getString(R.string.lz));
        finish();
    }
}

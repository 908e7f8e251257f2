package com.selrotor.booster;

/**
 * The rule of the data monitor's promotion: it is offered until the user has set a data plan.
 */
public class DataRule2 implements ContentRule {

    @Override
    public String getLabel() {
        return "DataMonitor";
    }

    @Override
    public boolean isAvailable() {
        return DataMonitorSupport.getDataLimit() <= 0L;
    }
}

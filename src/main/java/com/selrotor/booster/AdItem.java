package com.selrotor.booster;

/**
 * One ad source of an AdUnit: its rank in the unit and whether it has an ad ready.
 */
public interface AdItem {
    int getPriority();

    boolean isReady();
}

package com.selrotor.booster;

/**
 * Every call builds a new item. Outside pro mode each item takes one ad from the pool when it is
 * built.
 */
public class NativeAdItemFactory implements DonePageItemProducer {
    @Override
    public DonePageCard getItem(String moduleName) {
        return new NativeAdItem(moduleName);
    }

    @Override
    public String getName() {
        return "Ad";
    }
}

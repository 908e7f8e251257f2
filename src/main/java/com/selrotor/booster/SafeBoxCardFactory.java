package com.selrotor.booster;

public class SafeBoxCardFactory implements CardSourceFactory {

    @Override
    public String getName() {
        return "SafeBox";
    }

    @Override
    public AdapterItem getItem(String scene) {
        // Returns null while SafeBox is disabled, whatever the scene.
        return SafeBoxSettings.isEnabled() ? new SafeBoxCard() : null;
    }
}

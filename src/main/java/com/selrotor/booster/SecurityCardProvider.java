package com.selrotor.booster;

public class SecurityCardProvider implements CardSourceFactory {
    public SecurityCardProvider() {
    }

    @Override
    public AdapterItem getItem(String scene) {
        // The scene is ignored; only the compact layout flag picks the card type.
        if (FeatureSwitch.isCompactLayout()) {
            return new SecurityDoneCardSimple();
        }
        return new SecurityDoneCard();
    }

    @Override
    public String getName() {
        return "Security";
    }
}

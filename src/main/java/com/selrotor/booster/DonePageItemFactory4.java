package com.selrotor.booster;

/**
 * The done page's "SpeedTest" card: offered while on Wi-Fi, it opens the Wi-Fi speed test.
 */
public class DonePageItemFactory4 implements DonePageItemProducer {

    @Override
    public String getName() {
        return "SpeedTest";
    }

    @Override
    public DonePageCard getItem(String entrance) {
        return new FeaturePromoCard(getName(), R.drawable.xu, R.string.aj8, R.string.aj3, R.string.aj2,
                WifiSpeedTestActivity.class) {
            @Override
            public boolean isValid() {
                return WifiUtils.isWifiConnected();
            }
        };
    }
}

package com.selrotor.booster;

import java.util.HashMap;
import java.util.Map;

/**
 * The vendor entry of the stand-in ads the test modes of debug builds hand out ("all_fake",
 * "fake_when_no_fill"): a vendor named "Fake", no network, never expiring.
 */
public class FakeAdConfig {

    public static AdConfig3 forPlacement(String placementName) {
        Map<String, Object> map = new HashMap<>();
        map.put("vendor", "Fake");
        return new AdConfig3(map, placementName, null);
    }
}

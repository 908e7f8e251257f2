/*
 * Returns a new WifiBoostCard on every call, ignoring the argument, under the card's own name.
 */
package com.selrotor.booster;

public class WifiBoostCardProvider implements DonePageItemProducer {
    @Override
    public DonePageCard getItem(String s) {
        return new WifiBoostCard();
    }

    @Override
    public String getName() {
        return "WifiBooster";
    }
}

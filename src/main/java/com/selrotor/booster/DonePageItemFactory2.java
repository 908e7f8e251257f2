package com.selrotor.booster;

/**
 * Makes the done page's "WifiBooster" card; the card and its making are WifiBoostCardProvider's.
 */
public class DonePageItemFactory2 extends WifiBoostCardProvider {
}

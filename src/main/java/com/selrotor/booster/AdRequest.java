package com.selrotor.booster;

/**
 * One request for an ad, as the AdRequestListener hears it go through its stages.
 */
public class AdRequest {
}

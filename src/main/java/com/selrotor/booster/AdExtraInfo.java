package com.selrotor.booster;

/**
 * Extra information an AdUnit carries for its items.
 */
public class AdExtraInfo {
}

package com.selrotor.booster;

/**
 * The settings an AdUnit is configured with.
 */
public class AdSettings2 {
}

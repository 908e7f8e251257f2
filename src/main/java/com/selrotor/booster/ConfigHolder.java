package com.selrotor.booster;

/**
 * The config object BoosterConfig.configHolder refers to; nothing reads from it yet.
 */
public class ConfigHolder {
}

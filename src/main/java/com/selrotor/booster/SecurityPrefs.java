package com.selrotor.booster;

/**
 * The security module's stored state under the name the promotion, rate-alert and done-page code
 * reads it by; SecurityProvider holds it all.
 */
public class SecurityPrefs extends SecurityProvider {
}

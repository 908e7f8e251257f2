/*
 * Reports the charging report feature as on; isEnabled always returns true.
 */
package com.selrotor.booster;

public class ChargingReportFeature {

  public static boolean isEnabled() {
    return true;
  }
}

/*
 * Empty marker interface that declares no methods and only tags types.
 */
package com.selrotor.booster;

public interface AdsMarker {
}

// Stand-in for the Chartboost SDK's CBError: the SDK's error kinds.
package com.chartboost.sdk.Model;

/**
 * Holder of the impression error kinds.
 */
public final class CBError {
    private CBError() {
    }

    /** Why an impression could not be loaded; the stand-in's blank ads never fail, so none are named. */
    public enum CBImpressionError {
    }
}

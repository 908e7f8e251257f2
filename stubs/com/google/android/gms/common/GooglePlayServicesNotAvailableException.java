// Stand-in for Google Play services' GooglePlayServicesNotAvailableException
// (com.google.android.gms.common).
package com.google.android.gms.common;

/**
 * Thrown when Play services are not installed.
 */
public final class GooglePlayServicesNotAvailableException extends Exception {
}

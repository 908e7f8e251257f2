// Stand-in for Google Play services' GooglePlayServicesRepairableException
// (com.google.android.gms.common).
package com.google.android.gms.common;

/**
 * Thrown when Play services are present but need an update or enabling; never thrown here, since
 * this device has no Play services at all.
 */
public class GooglePlayServicesRepairableException extends Exception {
}

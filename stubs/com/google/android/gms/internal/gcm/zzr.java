// Stand-in for a Play services GCM internal (com.google.android.gms.internal.gcm), kept under the
// obfuscated name zzr that the first-commit subclass zzv extends: a strategy for Throwable
// features missing on old platforms.
package com.google.android.gms.internal.gcm;

/**
 * Adds a suppressed exception to another in whatever way the platform allows.
 */
abstract class zzr {
    public abstract void zzd(Throwable throwable, Throwable suppressed);
}

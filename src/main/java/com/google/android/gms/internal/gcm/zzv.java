/*
 * Implements zzd by attaching the second throwable to the first as suppressed, through the desugar
 * runtime's ThrowableExtension.
 */
package com.google.android.gms.internal.gcm;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

final class zzv extends zzr {
    zzv() {
    }

    @Override
    public final void zzd(Throwable throwable, Throwable suppressed) {
        ThrowableExtension.addSuppressed(throwable, suppressed);
    }
}

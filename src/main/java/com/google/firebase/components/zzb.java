/*
 * Factory that ignores the container and returns Component.access$2800 applied to the stored
 * object.
 */
package com.google.firebase.components;

final class zzb implements ComponentFactory {
    private Object zza;

    zzb(Object zza) {
        this.zza = zza;
    }

    @Override
    public final Object create(ComponentContainer container) {
        return Component.access$2800(this.zza);
    }
}

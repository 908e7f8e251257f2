// Stand-in for Firebase's Component (com.google.firebase.components). Only the member that the
// first-commit factory zzb calls is here, under the accessor name zzb uses.
package com.google.firebase.components;

/**
 * A component description. A component made from a ready value (Component.of in the real SDK)
 * has a factory that hands that same value back; zzb reaches it through this accessor.
 */
public final class Component<T> {
    private Component() {
    }

    static Object access$2800(Object value) {
        return value;
    }
}

// Stand-in for Firebase's ComponentFactory (com.google.firebase.components), implemented by the
// first-commit class zzb.
package com.google.firebase.components;

/**
 * Builds one component instance from the container.
 */
public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}

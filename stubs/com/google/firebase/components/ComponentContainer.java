// Stand-in for Firebase's ComponentContainer (com.google.firebase.components), the registry that
// component factories are given; the first-commit zzb factory ignores it.
package com.google.firebase.components;

/**
 * What a component factory may draw its dependencies from.
 */
public interface ComponentContainer {
}

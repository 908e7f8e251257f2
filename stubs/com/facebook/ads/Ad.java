// Stand-in for the Facebook Audience Network SDK's Ad: the common type of its ad objects, passed to
// every listener callback. The code only hands it around, so it declares nothing.
package com.facebook.ads;

/**
 * Marker type of the stand-in ad objects that reach {@link AdListener} callbacks.
 */
public interface Ad {
}

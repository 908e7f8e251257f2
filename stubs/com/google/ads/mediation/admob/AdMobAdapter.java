// Stand-in for Google's AdMobAdapter (com.google.ads.mediation.admob): the adapter class an ad request
// keys its AdMob network extras by. The code uses only the class itself.
package com.google.ads.mediation.admob;

/**
 * Key for AdMob network extras in an ad request.
 */
public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}

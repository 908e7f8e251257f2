// Stand-in for Google+'s PlusCommonExtras (com.google.android.gms.plus.internal): the extras sent
// with each Google+ request.
package com.google.android.gms.plus.internal;

/**
 * Extras common to Google+ requests; the stand-in carries none.
 */
public class PlusCommonExtras {
    public PlusCommonExtras() {
    }
}

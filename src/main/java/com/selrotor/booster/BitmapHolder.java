/*
 * Process-wide singleton that holds two bitmaps between screens: the crop screen stores the
 * cropped result and its source here before starting the preview, then clears both in its
 * onDestroy. getInstance uses double-checked locking on the volatile field so only one holder is
 * built, but the bitmap fields themselves are read and written without any locking.
 */
package com.selrotor.booster;

import android.graphics.Bitmap;

public class BitmapHolder {

    private Bitmap cachedBitmap;
    private Bitmap sourceBitmap;
    /**
     * Volatile so a thread that sees a non-null instance also sees it fully constructed, which the
     * unlocked first check in getInstance relies on.
     */
    private static volatile BitmapHolder instance;

     public static BitmapHolder getInstance(){
         if (instance == null) {
             synchronized (BitmapHolder.class) {
                 if (instance == null) {
                     instance = new BitmapHolder();
                 }
             }
         }
         return instance;
     }

     private BitmapHolder () {

     }

     public void setCachedBitmap(Bitmap bitmap) {
         cachedBitmap = bitmap;
     }

     public Bitmap getCachedBitmap() {
         return cachedBitmap;
     }

     public void clearCachedBitmap() {
         cachedBitmap = null;
     }

    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

    public void clearSourceBitmap() {
         sourceBitmap = null;
    }
}

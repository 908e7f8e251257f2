/*
 * Builds the Glide request that turns a string into an app icon Drawable. The string passes
 * unchanged through PassThroughModelLoader, and ApplicationIconDecoder turns it into the icon. The
 * request skips the disk cache, fades results in with FadeInAnimator, sizes them to 120x120 and
 * falls back to R.mipmap.p on error. If building the request throws, debug builds rethrow the
 * exception; other builds print it and retry once with the application context.
 */
package com.selrotor.booster;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class AppIconLoader {
    /**
     * The returned builder still needs a model string, either an installed package name or an
     * absolute archive path, because the decoder reads it as one of those.
     */
    public static GenericRequestBuilder<String, String, Drawable, Drawable> createRequest(Context context) {
        try {
            return Glide.with(context)
                    .using(PassThroughModelLoader.getInstance(), String.class)
                    .from(String.class)
                    .as(Drawable.class)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .decoder(ApplicationIconDecoder.getInstance())
                    .animate(new FadeInAnimator())
                    .error(R.mipmap.p)
                    .override(120, 120);
        } catch (Exception e) {
            //throw on debug mode, otherwise continue
            if (Logger3.isDebug()) {
                throw e;
            }
            // Only reached when Logger3.isDebug() is false, so release builds log the failure and
            // carry on.
            e.printStackTrace();
            //try again with ApplicationContext
            return Glide.with(context.getApplicationContext())
                    .using(PassThroughModelLoader.getInstance(), String.class)
                    .from(String.class)
                    .as(Drawable.class)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .decoder(ApplicationIconDecoder.getInstance())
                    .animate(new FadeInAnimator())
                    .error(R.mipmap.p)
                    .override(120, 120);
        }
    }
}

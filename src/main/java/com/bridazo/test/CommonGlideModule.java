/*
 * Glide configuration hook: its only effect is to make Glide keep each view's load request under a
 * fixed tag id, and it registers no components.
 */
package com.bridazo.test;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.selrotor.booster.R;

public class CommonGlideModule implements GlideModule
{
    @Override
    public void applyOptions(Context context, GlideBuilder builder)
    {
        // Storing requests under this id keeps the view's plain setTag slot free for the app's own
        // use; Glide needs this set before any ViewTarget is created.
        ViewTarget.setTagId(R.id.a87);
    }

    @Override
    public void registerComponents(Context context, Glide glide)
    {

    }
}

/*
 * Fades a view in from fully transparent to opaque over 300 ms; AppIconLoader gives it to Glide as
 * the animation for loaded icons.
 */
package com.selrotor.booster;

import android.view.View;
import android.view.animation.AlphaAnimation;

import com.bumptech.glide.request.animation.ViewPropertyAnimation;

class FadeInAnimator implements ViewPropertyAnimation.Animator {
    @Override
    public void animate(View view) {
        // Clearing first stops any running animation from competing with the new fade.
        view.clearAnimation();
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(300);
        view.startAnimation(animation);
    }
}

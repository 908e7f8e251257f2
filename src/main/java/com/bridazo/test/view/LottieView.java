package com.bridazo.test.view;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Plays a Lottie animation read from the app's assets.
 */
public class LottieView extends LottieAnimationView {

    public LottieView(Context context) {
        super(context);
    }

    public LottieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LottieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param assetPath path of the animation's JSON file inside assets, e.g. "lottie/anim.json"
     */
    public void setLottiePath(String assetPath) {
        setAnimation(assetPath);
    }

    public void play() {
        playAnimation();
    }
}

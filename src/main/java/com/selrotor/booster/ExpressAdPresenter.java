/*
 * Shows one express ad view inside a given container and reveals a separate content view,
 * forwarding the ad's shown and clicked events to the presenter's listener. Callers set the
 * listener, call show, and finally destroy; show after destroy does nothing. With animation, the
 * container stays hidden until its first layout, then slides and fades in, while the content view
 * fades in a little later. destroy tears the ad down and drops the context and listener.
 */
package com.selrotor.booster;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class ExpressAdPresenter implements AdPresenter
{
    private Context context;
    private ExpressAd expressAd;
    private ViewGroup container;
    private View contentView;
    private AdPresenterListener listener;
    private boolean destroyed;

    public ExpressAdPresenter(Context context, ExpressAd expressAd, ViewGroup container, View contentView)
    {
        this.context = context;
        this.expressAd = expressAd;
        this.container = container;
        this.contentView = contentView;

        this.expressAd.setAutoSwitchAd(3);
    }

    @Override
    public void show(boolean isAnimated)
    {
        showExpressAd(isAnimated);
    }

    @Override
    public void setListener(AdPresenterListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void destroy()
    {
        if (!destroyed)
        {
            destroyed = true;

            this.context = null;
            this.listener = null;

            if (this.expressAd != null) {
                // Clearing the ad's listener first stops late ad events from reaching the
                // anonymous forwarder.
                this.expressAd.setExpressAdViewListener(null);
                this.expressAd.destroy();
                this.expressAd = null;
            }
        }
    }

    private void showExpressAd(final boolean isAnimated)
    {
        if (destroyed)
        {
            return;
        }

        // The forwarder reads the field when each event arrives, so a listener set after show
        // still gets events, and one cleared by destroy gets none.
        expressAd.setExpressAdViewListener(new ExpressAd.ExpressAdViewListener()
        {
            @Override
            public void onAdShown(ExpressAd expressAd)
            {
                if (listener != null)
                {
                    listener.onAdShown();
                }
            }

            @Override
            public void onAdClicked(ExpressAd expressAd)
            {
                if (listener != null)
                {
                    listener.onAdClicked();
                }
            }
        });

        container.removeAllViews();
        // Low-density screens (densityDpi up to 320) get a 90 dp top inset; at density 2.0 that is
        // 180 px.
        if (PromoteUtil.isLowDensityDevice()) {
            container.setPadding(0, (int) (90 * context.getResources().getDisplayMetrics().density), 0, 0);
        } else {
            container.setPadding(0, 0, 0, 0);
        }
        container.addView(expressAd, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (isAnimated) {
            container.setAlpha(0);
            final ExpressAd adView = expressAd;
            // Height is only known after layout, so the slide waits for the first global layout
            // and then removes this listener so it runs once; the pre-Jelly Bean branch uses the
            // older removal method name.
            adView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        adView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    if (!destroyed) {
                        // Slides up from one container height below its place to 0 over 200 ms
                        // after a 560 ms delay, while alpha goes from 0 to 1 in the first 100 ms
                        // of that slide.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(container, "translationY", container.getHeight(), 0);
                        animator.setDuration(200);
                        animator.setInterpolator(new EaseInterpolator2());
                        animator.setStartDelay(560);
                        animator.start();
                        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(container, "alpha", 0, 1);
                        alphaAnim.setDuration(100);
                        alphaAnim.setInterpolator(new EaseInterpolator2());
                        alphaAnim.setStartDelay(560);
                        alphaAnim.start();
                        revealContentView(true);
                    }
                }
            });
        } else {
            revealContentView(false);
        }
    }


    /**
     * Makes contentView clickable and brings its alpha to 1, either at once or as a 300 ms fade
     * that starts at 600 ms, so it ends at 900 ms, after the container's slide ends at 760 ms.
     */
    private void revealContentView(boolean withAnim)
    {
        contentView.setClickable(true);

        if (!withAnim)
        {
            contentView.setAlpha(1f);
        } else
        {
            ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "alpha", 0f, 1f);
            animator.setDuration(300);
            animator.setInterpolator(new EaseInterpolator2());
            animator.setStartDelay(600);
            animator.start();
        }

    }
}

/*
 * Contract for showing an ad, optionally animated, reporting shown and clicked events, and
 * destroying it.
 */
package com.selrotor.booster;

public interface AdPresenter
{
    interface AdPresenterListener
    {
        void onAdShown();
        void onAdClicked();
    }

    void setListener(AdPresenterListener listener);

    void show(boolean animated);

    void destroy();
}

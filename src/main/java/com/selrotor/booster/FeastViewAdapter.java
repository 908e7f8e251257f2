/*
 * Contract for binding a model's page to a FeastWebView and releasing it later.
 */
package com.selrotor.booster;

import android.app.Activity;

import net.vallara.feast.ui.FeastWebView;

public interface FeastViewAdapter {
    void attach(Activity activity, FeastWebView webView);
    void release();
}

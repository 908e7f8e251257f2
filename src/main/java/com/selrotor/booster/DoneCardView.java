/*
 * Contract for a done-page card: its title, body and action text, click listener, visibility,
 * swappable action view, image views and release.
 */
package com.selrotor.booster;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;

public interface DoneCardView {

    void setContentTitle(CharSequence te);

    void setContentBody(CharSequence te);

    void setContentAction(CharSequence te);

    void setActiveClickListener(View.OnClickListener l);

    void hide();

    void show();

    void setActionView(View childView);

    View getContentView();

    AppCompatImageView getIconView();

    AppCompatImageView getPrimaryView();

    void release();
}

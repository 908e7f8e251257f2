package com.bridazo.test.module.donepage.donepageresult.donepagecontent.contentview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The done page card led by a photo: the image across the card's width, the icon below it, then
 * the texts and the action.
 */
public class ContentPhotoView extends ContentCardView {

    public ContentPhotoView(Context context) {
        super(context);
    }

    @Override
    protected void layoutParts() {
        column.addView(primaryView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(160)));
        LinearLayout.LayoutParams icon = new LinearLayout.LayoutParams(dp(40), dp(40));
        icon.topMargin = dp(12);
        column.addView(iconView, icon);
        addTexts();
    }
}

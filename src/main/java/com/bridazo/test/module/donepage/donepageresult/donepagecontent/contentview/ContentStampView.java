package com.bridazo.test.module.donepage.donepageresult.donepagecontent.contentview;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The done page card led by a stamp: the image as a small square with the icon beside it, then
 * the texts and the action.
 */
public class ContentStampView extends ContentCardView {

    public ContentStampView(Context context) {
        super(context);
    }

    @Override
    protected void layoutParts() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.addView(primaryView, new LinearLayout.LayoutParams(dp(72), dp(72)));
        LinearLayout.LayoutParams icon = new LinearLayout.LayoutParams(dp(40), dp(40));
        icon.leftMargin = dp(12);
        row.addView(iconView, icon);
        column.addView(row);
        addTexts();
    }
}

/*
 * A scan-list row that shows an app name and icon, with a state indicator near its right edge.
 * showState removes any earlier indicator and adds a new one: a tinted spinner for scanning (0),
 * an animated check for safe (1), or an animated risk mark for risk (-1). The indicator views are
 * created new on each call, so each call replays the animation.
 */
package com.bridazo.test.module.security.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrotor.booster.ResourceUtils;
import com.selrotor.booster.R;

public class EasyAnimationScanItemView extends RelativeLayout
{
    private EasyAnimationRiskTipView riskTipView;
    private EasyAnimationSafeTipView safeTipView;
    private ProgressBar progressBar;

    /**
     * Used when rows are built in code. The name and icon are applied only when both are given.
     */
    public EasyAnimationScanItemView(Context context, String name, Drawable drawable)
    {
        super(context);
        init(context, name, drawable);
    }

    public EasyAnimationScanItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Rows created from XML get no name or icon here, so the inflated layout's own content
        // stays.
        init(context, null, null);
    }

    public EasyAnimationScanItemView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, null, null);
    }

    private void init(Context context, String name, Drawable drawable)
    {
        ViewGroup.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        // Lets child views draw beyond their own bounds.
        setClipChildren(false);

        // Inflates the row content as children of this view.
        LayoutInflater.from(context).inflate(R.layout.hj, this, true);
        if (!(TextUtils.isEmpty(name) || drawable == null))
        {
            final ImageView iconView = (ImageView) findViewById(R.id.az8);
            TextView tvName = (TextView) findViewById(R.id.azu);

            tvName.setText(name);
            iconView.setImageDrawable(drawable);
        }

    }

    public void showScanning()
    {
        showState(0);
    }


    public void showSafe()
    {
        showState(1);
    }

    public void showRisk()
    {
        showState(-1);
    }


    /**
     * Values other than -1, 0 and 1 only clear the current indicator.
     */
    public void showState(int state)
    {
        removeStateViews();
        addStateView(state);
    }

    private void addStateView(int state)
    {
        // The safe and risk marks use an 18 dp square placed 29 dp from the right. The spinner
        // uses 21 dp with a 28 dp margin, so their centres sit 38 dp and 38.5 dp from the right
        // edge.
        RelativeLayout.LayoutParams stateViewLayoutParam = new LayoutParams(ResourceUtils.dpToPx(18), ResourceUtils.dpToPx(18));
        stateViewLayoutParam.addRule(ALIGN_PARENT_RIGHT);
        stateViewLayoutParam.addRule(CENTER_VERTICAL);
        stateViewLayoutParam.rightMargin = ResourceUtils.dpToPx(29);

        switch (state)
        {
            case 1:
                safeTipView = new EasyAnimationSafeTipView(getContext());
                addView(safeTipView, stateViewLayoutParam);
                safeTipView.startAnimation();
                break;
            case -1:
                riskTipView = new EasyAnimationRiskTipView(getContext());
                addView(riskTipView, stateViewLayoutParam);
                riskTipView.startAnimation();
                break;
            case 0:
                RelativeLayout.LayoutParams layoutParams = new LayoutParams(ResourceUtils.dpToPx(21), ResourceUtils.dpToPx(21));
                layoutParams.addRule(ALIGN_PARENT_RIGHT);
                layoutParams.addRule(CENTER_VERTICAL);
                layoutParams.rightMargin = ResourceUtils.dpToPx(28);
                progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
                // Tints the spinner's indeterminate drawable with R.color.ob.
                progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.ob), PorterDuff.Mode.SRC_IN);
                addView(progressBar, layoutParams);
                break;

            default:
                break;
        }
    }

    /**
     * Each field still refers to the last view of its kind even after that view is removed;
     * removing a view that is no longer a child does nothing.
     */
    private void removeStateViews()
    {
        if (progressBar != null)
        {
            removeView(progressBar);
        }

        if (safeTipView != null)
        {
            safeTipView.clearAnimation();
            removeView(safeTipView);
        }


        if (riskTipView != null)
        {
            riskTipView.clearAnimation();
            removeView(riskTipView);
        }
    }

}

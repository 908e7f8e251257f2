/*
 * Stacks scan rows vertically and moves them up one at a time as each row finishes its tip
 * animation. setCustomScanItemViewList adds all rows hidden and sets their listeners: every row
 * except the last triggers scrollItemsUp, and the last row reports onScrollCompleted.
 * scrollItemsUp fades out the top row and slides the next two rows up by their height.
 * currentIndexAtTop advances when the first of those two rows lands, and the listener then
 * receives the new top index. scrollEnabled controls whether this scrolling happens.
 */
package com.bridazo.test.module.security.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bridazo.test.view.CustomScanItemView;
import com.selrotor.booster.Logger3;

import java.util.ArrayList;
import java.util.List;

public class SecurityScanBottomView extends LinearLayout
{
    /**
     * Index into itemViews of the row currently shown at the top.
     */
    private int currentIndexAtTop;
    private List<CustomScanItemView> itemViews;
    /**
     * When false, finished tip animations no longer scroll the rows and the top index stops
     * advancing.
     */
    private boolean scrollEnabled = true;

    private ListItemListener listItemListener;

    /**
     * Hold the most recently started animators; each call replaces the field, so only the last one
     * started is still reachable here.
     */
    ValueAnimator scrollAnimator, topItemAnimator;

    public SecurityScanBottomView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        itemViews = new ArrayList<>();

    }

    public SecurityScanBottomView(Context context)
    {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        itemViews = new ArrayList<>();

    }

    public SecurityScanBottomView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        itemViews = new ArrayList<>();

    }

    public  void setListItemListener(ListItemListener listItemListener){
        this.listItemListener = listItemListener;
    }

    public interface ListItemListener{
        void onItemScrolledToTop(int position);

        /**
         * 动画完成时回调
         */
        void onScrollCompleted();

    }

    public void setCustomScanItemViewList(List<CustomScanItemView> customScanItemViewList)
    {

        // An empty list adds nothing and leaves itemViews unchanged.
        if (!customScanItemViewList.isEmpty())
        {
            for (int i = 0; i < customScanItemViewList.size(); i++) {
                CustomScanItemView itemView = customScanItemViewList.get(i);
                // Rows before the last scroll the stack when their tip finishes; the last row
                // reports completion instead.
                if (i < customScanItemViewList.size() - 1) {
                    itemView.setTipViewAnimationListener(new CustomScanItemView.TipViewAnimationListener()
                    {
                        @Override
                        public void onTipAnimationEnd()
                        {
                            if (scrollEnabled) {
                                scrollItemsUp();
                            }
                        }
                    });
                } else {
                    itemView.setTipViewAnimationListener(new CustomScanItemView.TipViewAnimationListener()
                    {
                        @Override
                        public void onTipAnimationEnd()
                        {
                            if (listItemListener != null) {
                                listItemListener.onScrollCompleted();
                            }
                        }
                    });
                }

                addView(itemView);
                // Rows start hidden; animateItemToTop makes each row visible when it starts
                // moving.
                itemView.setVisibility(View.INVISIBLE);
            }

            // Appended to the list, so a second call extends it after the rows already added.
            itemViews.addAll(customScanItemViewList);
        }

    }

    public CustomScanItemView getCurrentTopItemView() {
        if (!itemViews.isEmpty())
        {
            // Past the end of the list the last row is returned, so a non-empty list always yields
            // a row.
            return currentIndexAtTop < itemViews.size() ? itemViews.get(currentIndexAtTop) : itemViews.get(itemViews.size() - 1);
        }

        return null;
    }

    private void scrollItemsUp() {
        if (!itemViews.isEmpty())
        {
            final CustomScanItemView topView = getCurrentTopItemView();

            // Fades the top row from its current alpha to 0 while lifting it by 30 px, then
            // removes it from the layout.
            topItemAnimator = ObjectAnimator.ofPropertyValuesHolder(topView,
                    PropertyValuesHolder.ofFloat("alpha", topView.getAlpha(), 0),
                    PropertyValuesHolder.ofFloat("translationY", 0, -30));
            topItemAnimator.setDuration(200);
            topItemAnimator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    removeView(topView);
                }
            });
            topItemAnimator.start();

            // Only the next two rows move. With the top at index 2, rows 3 and 4 get positions 0
            // and 1, and row 5 waits for a later step.
            for (int i = currentIndexAtTop + 1; i < itemViews.size(); i++) {
                CustomScanItemView itemView = itemViews.get(i);
                if (i - (currentIndexAtTop + 1) < 2) {
                    animateItemToTop(itemView, i - (currentIndexAtTop + 1));
                }
            }
        }

    }

    private void animateItemToTop(final CustomScanItemView itemView, final int position) {
        scrollAnimator = ValueAnimator.ofFloat(0, 1f);
        scrollAnimator.setDuration(200);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                // Moves the row up by its own height; at progress 0.5, a 120 px row is 60 px
                // higher.
                itemView.setTranslationY(-progress * itemView.getHeight());

                // Position 0 becomes the new top, so its content goes from half to full opacity.
                // Position 1 comes in from hidden: its progress view fades in and its content
                // rises to half opacity.
                if (position == 0) {
                    itemView.setContentViewAlpha(0.5f + progress * 0.5f);
                } else if (position == 1) {
                    itemView.setProgressViewAlpha(progress);
                    itemView.setContentViewAlpha(progress * 0.5f);
                }
            }
        });
        scrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                itemView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (scrollEnabled) {
                    // The offset is cleared because the faded top row is removed from the layout
                    // at about the same time, and the layout then shifts the remaining rows up by
                    // itself.
                    itemView.setTranslationY(0);
                    if (position == 0) {
                        // Only the row at position 0 advances the index, so each scroll step moves
                        // it by exactly one.
                        currentIndexAtTop++;

                        if (scrollEnabled) {
                            Logger3.debug("xzx", "scrollItemView onItemScrollToTop currentIndexAtTop:" + currentIndexAtTop);
                            listItemListener.onItemScrolledToTop(currentIndexAtTop);
                        }
                    }
                }
            }
        });
        scrollAnimator.start();
    }

}

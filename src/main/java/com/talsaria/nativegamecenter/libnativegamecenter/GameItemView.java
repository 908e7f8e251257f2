/*
 * Base row view for the game list that holds a GameListItem. setItem stores the item before
 * calling refreshView, so subclasses draw from the item field.
 */
package com.talsaria.nativegamecenter.libnativegamecenter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.selrotor.booster.GameListItem;

public abstract class GameItemView extends RelativeLayout {
    protected GameListItem item;

    protected abstract void refreshView();

    public GameItemView(Context context) {
        // Each constructor chains down to the three-argument form, with a null attribute set and a
        // default style of zero.
        this(context, (AttributeSet) null);
    }

    public GameItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setItem(GameListItem item) {
        this.item = item;
        refreshView();
    }
}

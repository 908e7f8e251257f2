/*
 * Base RecyclerView holder for done-page cards; DonePageAdapter.bindCard calls bindContent before
 * the card binds it.
 */
package com.selrotor.booster;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseCardViewHolder extends RecyclerView.ViewHolder {

    public BaseCardViewHolder(View itemView){
       super(itemView);
    }

    public abstract void bindContent();
}

/*
 * Static header row (type 1): inflates its title layout once and has nothing to bind, so
 * refreshView does nothing.
 */
package com.selrotor.booster;

import android.content.Context;
import android.view.LayoutInflater;

import com.talsaria.nativegamecenter.libnativegamecenter.GameItemView;

public class TopTitleItemView extends GameItemView {
  public TopTitleItemView(Context context) {
    super(context);
    LayoutInflater.from(context).inflate(GameCenterRes.layout.top_title_item_layout, this);
  }

  @Override
  public void refreshView() {}
}

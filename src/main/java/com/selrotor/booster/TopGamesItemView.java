/*
 * Row (type 3) that places its games as image cards in a two-column grid inside a RelativeLayout,
 * positioning each card with explicit margins. Clicking a card logs an analytics event with the
 * game id, records the play time and launches the game.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talsaria.nativegamecenter.libnativegamecenter.Game;
import com.talsaria.nativegamecenter.libnativegamecenter.GameItemView;
import com.superapps.view.ClickEffectLayout;

import java.util.ArrayList;
import java.util.List;

import net.vallara.feast.ui.FeastActivity;

public class TopGamesItemView extends GameItemView {
  private RelativeLayout contentLayout;

  public TopGamesItemView(Context context) {
    super(context);
    LayoutInflater.from(context).inflate(GameCenterRes.layout.top_games_view, this);
    contentLayout = (RelativeLayout) findViewById(GameCenterRes.id.top_games_content_layout);
  }

  @Override
  public void refreshView() {
    if (item != null && item.getData() != null) {
      // Old cards are removed first so rebinding does not stack duplicates. Card width is the
      // screen width minus 45 dp, halved: on a 1080 px screen where 45 dp is 135 px, each card is
      // 472 px wide.
      contentLayout.removeAllViews();
      final List<Game> games = (ArrayList<Game>) item.getData();
      int count = games.size();
      int itemWidth = (DimensionUtils.getScreenWidth(getContext()) - DimensionUtils.dpToPx(16 + 16 + 13)) / 2;
      for (int index = 0; index < count; index++) {
        final Game game = games.get(index);
        View card =
            LayoutInflater.from(getContext()).inflate(GameCenterRes.layout.top_game_item_view, this, false);
        ClickEffectLayout root = (ClickEffectLayout) card.findViewById(GameCenterRes.id.root_view);
        ImageView image = (ImageView) card.findViewById(GameCenterRes.id.image_view);
        root.setRoundCorner(DimensionUtils.dpToPx(8));
        root.setEffectColor(GameCenterRes.color.black_alpha_88);
        // The holder drawable shows while loading and stays if loading fails; dontAnimate turns
        // off Glide's transition.
        Glide.with(getContext())
            .load(game.getGameInfo().getImageUrl())
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.RESULT)
            .dontAnimate()
            .placeholder(GameCenterRes.drawable.game_center_top_game_holder)
            .error(GameCenterRes.drawable.game_center_top_game_holder)
            .into(image);
        root.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            onGameClick(game);
          }
        });
        layoutCard(card, index, itemWidth);
      }
    }
  }

  private void onGameClick(Game game) {
    Bundle bundle = new Bundle();
    bundle.putInt("value", game.getGameInfo().getId());
    FirebaseAnalytics.getInstance(getContext()).logEvent("NativeGameCenterGameClick", bundle);
    GamePlayTimeStore.recordPlay(game);
    FeastActivity.start(
        getContext(),
        game.getGameInfo().getId(),
        GameCenterConstants.FEAST_PLACEMENT);
  }

  // Places cards in a two-column grid: even indexes on the left, odd ones on the right.
  private void layoutCard(View card, int index, int itemWidth) {
    // Height keeps a 165.3 to 157.3 ratio to width: a 472 px card is 496 px tall.
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(itemWidth, (int) (itemWidth * 165.3 / 157.3));
    // Right-column cards start one card width plus a 9 dp gap from the left; the start margin gets
    // the same value on API 17 and up, where margins can resolve by layout direction.
    params.leftMargin = index % 2 == 0 ? 0 : DimensionUtils.dpToPx(9) + itemWidth;
    if (Build.VERSION.SDK_INT >= 17) {
      params.setMarginStart(index % 2 == 0 ? 0 : DimensionUtils.dpToPx(9) + itemWidth);
    }
    // Row is index / 2, and the cast truncates card height plus 8 dp before multiplying: with a
    // 496.0 px card and 8 dp as 24 px, index 3 sits on row 1 at 520 px.
    params.topMargin = (int) (itemWidth * 165.3 / 157.3 + DimensionUtils.dpToPx(8)) * (index / 2);
    contentLayout.addView(card, params);
  }
}

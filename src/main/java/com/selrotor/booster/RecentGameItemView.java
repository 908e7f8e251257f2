/*
 * Single entry of the horizontal recent-games strip: shows the game's image and title, and a tap
 * anywhere on the view records the play time and launches that game.
 */
package com.selrotor.booster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bumptech.glide.Glide;
import com.talsaria.nativegamecenter.libnativegamecenter.Game;
import com.talsaria.nativegamecenter.libnativegamecenter.GameItemView;
import com.superapps.view.RoundImageView;
import com.superapps.view.TypefacedTextView;

import net.vallara.feast.ui.FeastActivity;

public class RecentGameItemView extends GameItemView {
  private RoundImageView imageView;
  private TypefacedTextView nameView;
  private Game game;

  public RecentGameItemView(Context context) {
    super(context);
    LayoutInflater.from(context).inflate(GameCenterRes.layout.recently_game_item_view, this);
    imageView = (RoundImageView) findViewById(GameCenterRes.id.image_view);
    nameView = (TypefacedTextView) findViewById(GameCenterRes.id.name_text);
    setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            // game is set only in refreshView, so a tap before binding does nothing; recording the
            // current time first puts this game ahead of the others the next time
            // RecentGamesLoader sorts.
            if (game != null) {
              GamePlayTimeStore.recordPlay(game);
              FeastActivity.start(
                  getContext(),
                  game.getGameInfo().getId(),
                  GameCenterConstants.FEAST_PLACEMENT);
            }
          }
        });
  }

  @Override
  public void refreshView() {
    if (item != null && item.getData() != null) {
      game = (Game) item.getData();
      // Uses the full image URL rather than the thumbnail, with Glide's default caching.
      Glide.with(getContext()).load(game.getGameInfo().getImageUrl()).into(imageView);
      nameView.setText(game.getGameInfo().getTitle());
    }
  }
}

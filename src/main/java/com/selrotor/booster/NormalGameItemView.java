/*
 * Game card with thumbnail, title, type and a play button: the card body and the play button both
 * call openGame, which records the play time and then launches the game by its id. The Game
 * arrives either from the inherited item in refreshView or directly through setData, and both
 * paths store it before bindData fills the views.
 */
package com.selrotor.booster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talsaria.nativegamecenter.libnativegamecenter.Game;
import com.talsaria.nativegamecenter.libnativegamecenter.GameItemView;

import net.vallara.feast.ui.FeastActivity;

public class NormalGameItemView extends GameItemView {
  private ImageView thumbnailView;
  private TextView titleView;
  private TextView typeView;
  private Game game;

  public NormalGameItemView(Context context) {
    super(context);
    LayoutInflater.from(context).inflate(GameCenterRes.layout.normal_item_view, this);
    bindViews();
  }

  private void bindViews() {
    findViewById(GameCenterRes.id.container_view)
        .setOnClickListener(
            new OnClickListener() {
              @Override
              public void onClick(View v) {
                openGame();
              }
            });
    thumbnailView = (ImageView) findViewById(GameCenterRes.id.game_thumbnail);
    titleView = (TextView) findViewById(GameCenterRes.id.game_title_tv);
    typeView = (TextView) findViewById(GameCenterRes.id.game_type_tv);
    TextView playButton = (TextView) findViewById(GameCenterRes.id.game_play_button);
    playButton.setBackground(
        DrawableUtils.createRoundRectDrawable(0xff00be5d, DimensionUtils.dpToPx(16.6f), true));
    playButton.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            openGame();
          }
        });
  }

  private void openGame() {
    // Taps before any game is bound do nothing; the play time is stored before launch so
    // RecentGamesLoader already counts this game.
    if (game != null) {
      GamePlayTimeStore.recordPlay(game);
      FeastActivity.start(
          getContext(),
          game.getGameInfo().getId(),
          GameCenterConstants.FEAST_PLACEMENT);
    }
  }

  @Override
  public void refreshView() {
    if (item != null && item.getData() != null) {
      game = (Game) item.getData();
      bindData();
    }
  }

  public void setData(Game game) {
    // A null game is ignored, leaving the previous game and its views in place.
    if (game != null) {
      this.game = game;
      bindData();
    }
  }

  /**
   * Needs a non-null game, which both callers set first. DiskCacheStrategy.RESULT makes Glide
   * cache the resized image rather than the source download.
   */
  private void bindData() {
    Glide.with(getContext())
        .load(game.getGameInfo().getThumbnailUrl())
        .diskCacheStrategy(DiskCacheStrategy.RESULT)
        .into(thumbnailView);
    titleView.setText(game.getGameInfo().getTitle());
    typeView.setText(game.getGameInfo().getType());
  }
}

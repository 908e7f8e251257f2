/*
 * Item decoration for the staggered game grid: onDraw paints the background bitmap behind the
 * placeholder rows, and getItemOffsets pads placeholder rows by their column. The RecyclerView
 * must sit directly inside a GameListLayout and use a StaggeredGridLayoutManager, because both are
 * cast without checks.
 */
package com.selrotor.booster;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.talsaria.nativegamecenter.libnativegamecenter.GameListLayout;

public class GameListDecoration extends RecyclerView.ItemDecoration {
  private boolean drawBackground = true;

  public GameListDecoration(boolean drawBackground) {
    this.drawBackground = drawBackground;
  }

  public GameListDecoration() {
    this(true);
  }

  // Draws the game background from the first placeholder item down to the last child.
  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    if (drawBackground) {
      Bitmap field = ((GameListLayout) parent.getParent()).getGameBg();
      if (field != null) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
          View child = parent.getChildAt(i);
          if (child instanceof GameItemPlaceholderView) {
            Bitmap bitmap = field;
            Rect src = null;
            // The target spans the full screen width, from the first attached placeholder's top to
            // the bottom of the last attached child, which --count picks; the break right after
            // ends the loop. A null source rectangle stretches the whole bitmap into it.
            RectF dst =
                new RectF(
                    0,
                    child.getTop(),
                    DimensionUtils.getScreenWidth(parent.getContext()),
                    parent.getChildAt(--count).getBottom());
            Paint paint = new Paint();
            c.drawBitmap(bitmap, src, dst, paint);
            break;
          }
        }
      }
    }
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) parent.getLayoutManager();
    int count = manager.getSpanCount();
    int index = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
    int left = 0;
    int right = 0;
    int edgePadding = DimensionUtils.dpToPx(16);
    int innerPadding = DimensionUtils.dpToPx(8);

    // Only placeholder rows get side gaps: with 3 spans, column 0 gets 16 dp on the left, column 2
    // gets 16 dp on the right, and column 1 gets 8 dp on each side. With one span, index 0 takes
    // only the left branch.
    if (view instanceof GameItemPlaceholderView) {
      if (index == 0) {
        left = edgePadding;
      } else if (index == count - 1) {
        right = edgePadding;
      } else {
        left = innerPadding;
        right = innerPadding;
      }
    }

    outRect.left = left;
    outRect.top = 0;
    outRect.right = right;
    outRect.bottom = 0;
  }
}

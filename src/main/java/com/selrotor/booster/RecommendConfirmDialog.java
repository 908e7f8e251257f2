package com.selrotor.booster;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * What closing a recommendation card means, asked at its close button: hide it this time, or
 * never recommend it again.
 */
public class RecommendConfirmDialog {
    private static final int ITEM_LATER = 1;
    private static final int ITEM_NEVER = 2;

    private final Activity activity;

    public RecommendConfirmDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param onLater  runs when the user hides the card this time
     * @param onNever  runs when the user wants no more of the recommendation
     */
    public void show(View anchor, final Runnable onLater, final Runnable onNever) {
        PopupMenu menu = new PopupMenu(activity, anchor);
        menu.getMenu().add(0, ITEM_LATER, 0, R.string.security_recommend_later);
        menu.getMenu().add(0, ITEM_NEVER, 1, R.string.security_recommend_never);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Runnable action = item.getItemId() == ITEM_LATER ? onLater : onNever;
                if (action != null) {
                    action.run();
                }
                return true;
            }
        });
        menu.show();
    }
}

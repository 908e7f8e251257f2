package com.selrotor.booster;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Root of the app's activities: an AppCompat activity that can lay an empty-state view over its
 * whole content.
 */
public class BaseAppCompatActivity extends AppCompatActivity {

    /**
     * Covers the content area with the view (e.g. an EmptyStateView); it stays on top of the
     * content until it is removed.
     */
    public void showEmptyState(View view) {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}

package com.selrotor.booster;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Section header of a list: a gap above (container, hidden for the first section) and a row with
 * the section's icon and title. The header is built in code inside the given root view.
 */
public class SectionViewHolder extends RecyclerView.ViewHolder {

    public final View container;
    public final ImageView icon;
    public final TextView title;

    public SectionViewHolder(View itemView) {
        super(itemView);
        ViewGroup root = (ViewGroup) itemView;
        root.removeAllViews();
        float density = root.getResources().getDisplayMetrics().density;
        int padding = Math.round(16 * density);

        container = new View(root.getContext());
        container.setBackgroundColor(0x0F000000);
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(8 * density)));

        LinearLayout row = new LinearLayout(root.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        icon = new ImageView(root.getContext());
        int iconSize = Math.round(20 * density);
        row.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
        title = new TextView(root.getContext());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setPadding(padding / 2, 0, 0, 0);
        row.addView(title);
        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}

/*
 * Shows mobile data usage per app in a ListView. setData copies the entries and a total byte
 * count. getView then fills each row with an icon, a label, a formatted byte size and a progress
 * bar for the app's share of that total. Rows are reused through a holder object stored in the
 * view's tag. One entry stands for traffic that no app owns, and it gets a blank icon request and
 * a fixed label instead of package data.
 */
package com.selrotor.booster;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormerio.device.monitor.usage.HSAppMobileUsageInfo;

import java.util.ArrayList;
import java.util.List;

public class AppUsageAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * The adapter keeps its own list, so setData copies the entries in, and later changes to the
     * caller's list do not reach the rows.
     */
    private final List<HSAppMobileUsageInfo> usageList = new ArrayList<>();
    /**
     * This is the denominator for every progress bar, and getView treats a total of zero or less
     * as 1 so it never divides by zero.
     */
    private long totalSize;

    class AppUsageViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView sizeView;
        ProgressBar progressBar;
        String packageName;

        private AppUsageViewHolder() {}
    }

    public AppUsageAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Clears the old entries before adding the new ones, so each call replaces the data rather
     * than appending to it.
     */
    public void setData(List<HSAppMobileUsageInfo> dataList, long totalSize) {
        usageList.clear();
        usageList.addAll(dataList);
        this.totalSize = totalSize;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return usageList.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public HSAppMobileUsageInfo getItemAt(int position) {
        return usageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppUsageViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.j6, null);
            holder = new AppUsageViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.w9);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.wb);
            holder.titleView = (TextView) convertView.findViewById(R.id.w_);
            holder.sizeView = (TextView) convertView.findViewById(R.id.wa);
            convertView.setTag(holder);
        } else {
            // A reused row already carries its holder in the tag, so its views are not looked up
            // again.
            holder = (AppUsageViewHolder) convertView.getTag();
        }


        // The entry of traffic no app owns gets an empty icon request and the R.string.my label.
        // All others load the icon and label of their package.
        if (usageList.get(position).isOthers()) {
            AppIconLoader.createRequest(context)
                    .load("")
                    .dontAnimate()
                    .into(holder.iconView);
        } else {
            AppIconLoader.createRequest(context)
                    .load(usageList.get(position).getPackageName())
                    .dontAnimate()
                    .into(holder.iconView);
        }

        holder.titleView.setText(usageList.get(position).isOthers() ? context.getString(R.string.my) : usageList.get(position).getAppName());
        holder.sizeView.setText(Formatter.formatFileSize(context, usageList.get(position).getMobileBytes()));
        // Recorded on the holder on every bind, so a recycled row always carries the package of
        // its current entry.
        holder.packageName = usageList.get(position).getPackageName();

        if (!usageList.isEmpty()) {
            // Multiplies before dividing in long arithmetic so small shares survive. Example:
            // 31457280 bytes, a bar max of 100 and a total of 125829120 give
            // 31457280*100/125829120 = 25.
            holder.progressBar.setProgress((int) (usageList.get(position).getMobileBytes() * holder.progressBar.getMax() / (totalSize <= 0 ? 1 : totalSize)));
        }

        return convertView;
    }
}

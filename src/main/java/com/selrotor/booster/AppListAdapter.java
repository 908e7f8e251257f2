package com.selrotor.booster;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerio.device.common.HSAppInfo;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app manager's list of installed apps: icon, name, size and a check box per row. Rows are
 * sorted by size (largest first, sort type 0) or by name (sort type 1). A tap on a row opens the
 * app's details through the listener; the check boxes build the selection to uninstall.
 */
public class AppListAdapter extends BaseAdapter {

    private static final int SORT_BY_SIZE = 0;

    public interface ItemListener {
        void onItemClicked(HSAppInfo appInfo);

        void onSelectionChanged(int count, boolean isSelected);
    }

    private final Context context;
    private final ItemListener listener;
    private final List<HSAppInfo> apps = new ArrayList<>();
    // Package names, so a selection survives a rescan that replaces the HSAppInfo objects.
    private final Set<String> selectedPackages = new HashSet<>();
    private int sortType = SORT_BY_SIZE;
    private boolean scanFinished;

    public AppListAdapter(Context context, ItemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setApps(List<HSAppInfo> appList, int sortType) {
        apps.clear();
        apps.addAll(appList);
        // Apps that are gone can no longer be selected.
        Set<String> listed = new HashSet<>();
        for (HSAppInfo app : apps) {
            listed.add(app.getPackageName());
        }
        selectedPackages.retainAll(listed);
        sortBy(sortType);
    }

    public void addApp(HSAppInfo appInfo, int sortType) {
        apps.add(appInfo);
        sortBy(sortType);
    }

    public void removeApp(HSAppInfo appInfo) {
        for (int i = apps.size() - 1; i >= 0; i--) {
            if (apps.get(i).getPackageName().equals(appInfo.getPackageName())) {
                apps.remove(i);
            }
        }
        selectedPackages.remove(appInfo.getPackageName());
        notifyDataSetChanged();
    }

    /**
     * While a scan is still adding apps the check boxes are disabled, so the selection cannot be
     * built on a list that is still changing.
     */
    public void setScanFinished(boolean finished) {
        scanFinished = finished;
        notifyDataSetChanged();
    }

    public void sortBy(int type) {
        sortType = type;
        final Collator collator = Collator.getInstance();
        Collections.sort(apps, new Comparator<HSAppInfo>() {
            @Override
            public int compare(HSAppInfo a, HSAppInfo b) {
                if (sortType == SORT_BY_SIZE) {
                    return Long.compare(b.getSize(), a.getSize());
                }
                return collator.compare(String.valueOf(a.getAppName()), String.valueOf(b.getAppName()));
            }
        });
        notifyDataSetChanged();
    }

    public List<HSAppInfo> getSelectedApps() {
        List<HSAppInfo> selected = new ArrayList<>();
        for (HSAppInfo app : apps) {
            if (selectedPackages.contains(app.getPackageName())) {
                selected.add(app);
            }
        }
        return selected;
    }

    public void clearSelection() {
        selectedPackages.clear();
        notifyDataSetChanged();
    }

    public long getSelectedSize() {
        long size = 0;
        for (HSAppInfo app : getSelectedApps()) {
            size += app.getSize();
        }
        return size;
    }

    public long getTotalSize() {
        long size = 0;
        for (HSAppInfo app : apps) {
            size += app.getSize();
        }
        return size;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public HSAppInfo getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            holder = new RowHolder(parent.getContext());
            convertView = holder.root;
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        final HSAppInfo app = apps.get(position);
        holder.nameView.setText(app.getAppName());
        FileSizeFormatter size = new FileSizeFormatter(app.getSize());
        holder.sizeView.setText(size.number + size.unit);
        try {
            holder.iconView.setImageDrawable(context.getPackageManager().getApplicationIcon(app.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            holder.iconView.setImageDrawable(null);
        }
        // The listener is cleared before the state is set, so binding does not count as a tap.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selectedPackages.contains(app.getPackageName()));
        holder.checkBox.setEnabled(scanFinished);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    selectedPackages.add(app.getPackageName());
                } else {
                    selectedPackages.remove(app.getPackageName());
                }
                if (listener != null) {
                    listener.onSelectionChanged(selectedPackages.size(), isChecked);
                }
            }
        });
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClicked(app);
                }
            }
        });
        return convertView;
    }

    private static class RowHolder {
        final LinearLayout root;
        final ImageView iconView;
        final TextView nameView;
        final TextView sizeView;
        final CheckBox checkBox;

        RowHolder(Context context) {
            float density = context.getResources().getDisplayMetrics().density;
            int padding = Math.round(16 * density);
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setGravity(Gravity.CENTER_VERTICAL);
            root.setPadding(padding, padding / 2, padding / 2, padding / 2);

            iconView = new ImageView(context);
            int iconSize = Math.round(40 * density);
            root.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            textParams.leftMargin = padding;
            nameView = new TextView(context);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            nameView.setSingleLine(true);
            sizeView = new TextView(context);
            sizeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            texts.addView(nameView);
            texts.addView(sizeView);
            root.addView(texts, textParams);

            checkBox = new CheckBox(context);
            root.addView(checkBox, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}

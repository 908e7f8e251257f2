package com.bridazo.test.module.whostealdata;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrotor.booster.AppIconLoader;
import com.selrotor.booster.MobileUsageManager;
import com.selrotor.booster.MobileUsageQueryTask;
import com.selrotor.booster.R;
import com.selrotor.booster.TrustedAppStore;
import com.tormerio.device.monitor.usage.HSAppMobileUsageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Who Steals My Data: the apps that spent mobile data while the user was away from the device,
 * leaving out the trusted ones. The user trusts an app, or stops them all; the listener then hears
 * how many were stopped.
 */
public class WhoStealDataDetailView extends LinearLayout {
    private final TextView summaryView;
    private final LinearLayout listView;
    private final List<HSAppMobileUsageInfo> thieves = new ArrayList<>();
    private OnItemClickListener listener;
    private boolean released;

    public WhoStealDataDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.who_steal_data_view, this);
        summaryView = (TextView) findViewById(R.id.who_steal_summary);
        listView = (LinearLayout) findViewById(R.id.who_steal_list);
        findViewById(R.id.who_steal_stop).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopThieves();
            }
        });
    }

    /**
     * Shows the given apps, or, without any, what the apps spent in the background over the last
     * day.
     */
    public void setData(List<HSAppMobileUsageInfo> detailList, OnItemClickListener listener) {
        this.listener = listener;
        if (detailList != null && !detailList.isEmpty()) {
            show(detailList);
            return;
        }
        MobileUsageQueryTask task = new MobileUsageQueryTask();
        task.setBackgroundOnly(true);
        task.setListener(new MobileUsageManager.MobileUsageListener() {
            @Override
            public void onUsageLoaded(List<HSAppMobileUsageInfo> entries, long total) {
                if (!released) {
                    show(entries);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (!released) {
                    show(new ArrayList<HSAppMobileUsageInfo>());
                }
            }
        }, null);
        long now = System.currentTimeMillis();
        task.execute(null, now - DateUtils.DAY_IN_MILLIS, now, true);
    }

    public void release() {
        released = true;
        listener = null;
    }

    private void show(List<HSAppMobileUsageInfo> entries) {
        thieves.clear();
        List<String> trusted = TrustedAppStore.getTrustedApps();
        for (HSAppMobileUsageInfo entry : entries) {
            if (!entry.isOthers() && !trusted.contains(entry.getPackageName())) {
                thieves.add(entry);
            }
        }
        listView.removeAllViews();
        long total = 0;
        for (final HSAppMobileUsageInfo entry : thieves) {
            total += entry.getMobileBytes();
            View row = LayoutInflater.from(getContext()).inflate(R.layout.who_steal_data_item, listView, false);
            AppIconLoader.createRequest(getContext()).load(entry.getPackageName()).into((ImageView) row.findViewById(R.id.who_steal_icon));
            ((TextView) row.findViewById(R.id.who_steal_name)).setText(entry.getAppName());
            ((TextView) row.findViewById(R.id.who_steal_size)).setText(Formatter.formatFileSize(getContext(), entry.getMobileBytes()));
            row.findViewById(R.id.who_steal_trust).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrustedAppStore.addTrustedApp(entry.getPackageName());
                    List<HSAppMobileUsageInfo> left = new ArrayList<>(thieves);
                    left.remove(entry);
                    show(left);
                }
            });
            listView.addView(row);
        }
        summaryView.setText(thieves.isEmpty() ? getContext().getString(R.string.who_steal_none)
                : getContext().getString(R.string.who_steal_summary, thieves.size(), Formatter.formatFileSize(getContext(), total)));
        findViewById(R.id.who_steal_stop).setVisibility(thieves.isEmpty() ? GONE : VISIBLE);
    }

    /** Ends the apps' background processes, so they stop spending data until opened again. */
    private void stopThieves() {
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        int stopped = 0;
        for (HSAppMobileUsageInfo entry : thieves) {
            activityManager.killBackgroundProcesses(entry.getPackageName());
            stopped++;
        }
        show(new ArrayList<HSAppMobileUsageInfo>());
        if (listener != null) {
            listener.onItemClick(stopped);
        }
    }

    public interface OnItemClickListener {
        /** @param stoppedCount how many apps were stopped */
        void onItemClick(int stoppedCount);
    }
}

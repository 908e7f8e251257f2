package com.selrotor.booster;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.tormerio.device.clean.security.HSSecurityEngineInfo;

/**
 * About-section row with the virus engine ("Max engine") and its version. The versions come from
 * the security service, asked once per settings list; LibmaxVersionCard shows the virus database
 * from the same answer.
 */
public class LibmaxHeaderCard implements CardProvider {
    /**
     * Shared by the engine rows because the service answers only one check at a time; cleared
     * when the list is released, so the next list asks again.
     */
    private static HSSecurityEngineInfo engineInfo;
    private static boolean checking;

    protected CharSequence getTitle(Context context) {
        return context.getString(R.string.ac_, "Max");
    }

    protected String getVersion(HSSecurityEngineInfo info) {
        return info.getEngineVersion();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getViewType() {
        return SimpleCardHolder.getLayoutRes();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, CardContext adapter, ViewGroup parent) {
        return new SimpleCardHolder(SimpleCardHolder.inflateView(context));
    }

    @Override
    public void onBindViewHolder(Context context, final CardContext adapter, RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof SimpleCardHolder)) {
            return;
        }
        SimpleCardHolder holder = (SimpleCardHolder) viewHolder;
        holder.titleView.setText(getTitle(context));
        holder.subtitleView.setText(engineInfo == null ? "" : context.getString(R.string.app_detail_version, getVersion(engineInfo)));
        if (engineInfo != null || checking) {
            return;
        }
        checking = true;
        EngineManager.getInstance().checkEngineUpdateInfo(new EngineManager.CallbackListener() {
            @Override
            public void onResult(HSSecurityEngineInfo info) {
                checking = false;
                engineInfo = info;
                // Rebinds both engine rows with the versions.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode, String message) {
                // The rows stay without a version; the next bind asks again.
                checking = false;
            }
        });
    }

    @Override
    public void release() {
        engineInfo = null;
        // A check that never answered (the service was busy) must not block the next list.
        checking = false;
    }
}

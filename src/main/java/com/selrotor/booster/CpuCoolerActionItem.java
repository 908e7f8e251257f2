/*
 * A list row for the cooling action. Tapping it shows a settings hint through
 * JunkCleanDialogHelper and passes a callback that starts cooling on the host
 * CpuScanResultActivity. The layout is static, so binding sets nothing, and the row slides in with
 * the shared entry animator.
 */
package com.selrotor.booster;

import android.animation.Animator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class CpuCoolerActionItem extends FlexItem<CpuCoolerActionItem.ActionViewHolder> {

    private CpuScanResultActivity host;

    public class ActionViewHolder extends BaseViewHolder {

        public ActionViewHolder(View view, ItemAdapter2 adapter) {
            super(view, adapter);
        }

        @Override
        public void onClick(View v) {
            // The base click handling runs first, and the hint is shown after it.
            super.onClick(v);
            JunkCleanDialogHelper.getInstance().showSettingsHint(host, new Runnable() {
                @Override
                public void run() {
                    // Runs only when the dialog helper calls the callback, not directly on the
                    // tap.
                    host.startCooling();
                }
            }, host.getResources().getString(R.string.lq), "CpuCooler");
        }

        @Override
        public void animateIn(List<Animator> animators, int position, boolean firstInPage) {
            ItemAnimatorHelper.addEntryAnimator(animators, this.itemView, adapter.getRecyclerView(), 0.2f);

        }
    }

    public CpuCoolerActionItem(CpuScanResultActivity host) {
        this.host = host;
    }

    @Override
    public int getLayoutId() {
        return R.layout.j3;
    }

    @Override
    public ActionViewHolder createViewHolder(ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent) {
        return new ActionViewHolder(inflater.inflate(getLayoutId(), parent, false),
                adapter);
    }

    @Override
    public void bindViewHolder(ItemAdapter2 adapter, ActionViewHolder holder, int position, List payloads) {
    }

    @Override
    public boolean equals(Object o) {
        // Uses identity, so two action items are never equal to each other.
        return this == o;
    }
}

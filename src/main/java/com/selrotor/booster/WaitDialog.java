/*
 * Supplies BaseDialogWrapper with a button-less AlertDialog showing the q9 layout, which closes
 * through dismiss() unless made cancelable; AvtEngineUpdater shows it non-cancelable while a scan
 * cancel is pending.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

public class WaitDialog extends BaseDialogWrapper {

    public WaitDialog(Activity activity) {
        super(activity);
    }

    @Override
    public Dialog createDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.q9, null);

        builder.setView(root);

        return builder.create();
    }
}

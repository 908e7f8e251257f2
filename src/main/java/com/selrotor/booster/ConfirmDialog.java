/*
 * Builds a single-button AlertDialog from the q_ layout for BaseDialogWrapper; the button forwards
 * to the listener set here, and its text is tinted with the theme color once the dialog is shown.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

public class ConfirmDialog extends BaseDialogWrapper {

    private DialogInterface.OnClickListener positiveListener;

    public ConfirmDialog(Activity activity) {
        super(activity);
    }

    @Override
    public Dialog createDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.q_, null);

        builder.setView(root);

        builder.setPositiveButton(getActivity().getString(R.string.gh), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is read at click time, so it may be set after show(); with none
                // set, the click still closes the dialog, as AlertDialog buttons do.
                if (positiveListener != null) {
                    positiveListener.onClick(dialog, which);
                }
            }
        });

        AlertDialog dialog = builder.create();
        // The positive button can be fetched only after the dialog is shown, so the tint is
        // applied in this show listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = ((AlertDialog)dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setTextColor(ThemeUtils.getThemeColor());
            }
        });

        return dialog;
    }

    public void setPositiveListener(DialogInterface.OnClickListener listener) {
        positiveListener = listener;
    }
}

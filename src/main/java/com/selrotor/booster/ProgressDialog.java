package com.selrotor.booster;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Dialog with a title, a message and a 0-100 progress bar, plus a cancel button. Message and
 * progress may be set before or while it shows; a rebuilt dialog starts from the last values.
 */
public class ProgressDialog extends BaseDialogWrapper {

    private final String title;
    private String message;
    private int progress;
    private DialogInterface.OnClickListener negativeListener;
    private TextView messageView;
    private ProgressBar progressBar;

    public ProgressDialog(Activity activity, String title) {
        super(activity);
        this.title = title;
    }

    public void setNegativeListener(DialogInterface.OnClickListener listener) {
        negativeListener = listener;
    }

    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    public Dialog createDialog() {
        Activity activity = getActivity();
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = ResourceUtils.dpToPx(activity, 24);
        content.setPadding(padding, padding / 2, padding, 0);
        messageView = new TextView(activity);
        messageView.setText(message);
        content.addView(messageView);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgress(progress);
        content.addView(progressBar);

        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(content)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, which);
                        }
                    }
                })
                .create();
    }
}

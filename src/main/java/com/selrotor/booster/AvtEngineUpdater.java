/*
 * Runs two engine tasks behind a chain of dialogs and reports the outcome through Callback. open()
 * shows a prompt. Its negative button leads to switchToAbilityMode, which shows a ConfirmDialog
 * while EngineManager checks engine update info, then runs engine task 2. That task uses a lazily
 * created progress dialog, a cancel path through a WaitDialog, and a result or retry dialog.
 * close() runs engine task 1 with the same progress and cancel handling. Each dialog shown is
 * passed to addDialog so dismissDialogs can close it, and all listeners share the activity and
 * callback fields.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.tormerio.device.clean.security.HSSecurityEngineInfo;

import java.util.ArrayList;
import java.util.List;

public class AvtEngineUpdater {

    /**
     * Used by every listener created here to build dialogs, read strings and get the application
     * context for toasts, including engine callbacks that run after open() or close() has
     * returned.
     */
    Activity activity;
    /**
     * Receives true from task 2's completion paths and false from task 1's.
     */
    Callback callback;

    /**
     * Wrappers handed to addDialog; dismissDialogs walks this list, so a dialog not recorded here
     * is not closed by it.
     */
    private List<BaseDialogWrapper> dialogs = new ArrayList<>();

    public AvtEngineUpdater(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Starts the opening flow, but nothing runs unless the user presses the negative button of
     * this first dialog; the positive button only dismisses it.
     */
    public void open() {
        Logger3.log("AvtEngineUpdater", "startOpen");
        final MessageDialog dialog = new MessageDialog(activity, activity.getString(R.string.ac_, "Max"), activity.getString(R.string.aca, "Max"), activity.getString(R.string.gh), activity.getString(R.string.acc));
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });
        dialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
                // The prompt is closed first, so only the next stage's ConfirmDialog is on screen.
                switchToAbilityMode();
            }
        });
        dialog.show();

        // Recorded after show() so that a later dismissDialogs call closes it.
        addDialog(dialog);
    }

    /**
     * Also re-entered from the retry button of task 2's failure dialog, so each retry gets a fresh
     * ConfirmDialog, a fresh confirmed flag and a new update-info check.
     */
    final void switchToAbilityMode() {
        Logger3.log("AvtEngineUpdater", "switchToAvtAbilityMode");
        // One-element array because anonymous listeners may capture only effectively final locals,
        // yet they must share a writable flag; it turns true when the ConfirmDialog button is
        // pressed.
        final boolean[] confirmed = {false};
        final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        // Non-cancelable, so the button is the only way the user can close it, and that way always
        // sets confirmed.
        confirmDialog.setCancelable(false);
        confirmDialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                confirmed[0] = true;
                confirmDialog.dismiss();
            }
        });
        // Shown before the check is requested, so it is on screen while EngineManager works; both
        // onResult and onError dismiss it.
        confirmDialog.show();
        addDialog(confirmDialog);
        EngineManager.getInstance().checkEngineUpdateInfo(new EngineManager.CallbackListener() {
            @Override
            public void onResult(HSSecurityEngineInfo engineInfo) {
                Logger3.log("AvtEngineUpdater", "checkEngineUpdateInfo onScanCompleted");
                confirmDialog.dismiss();
                // If the ConfirmDialog button was pressed before the result arrived, no engine
                // task starts and the flow ends without calling callback.
                if (!confirmed[0]) {
                    // Task code 2 here and 1 in close(); this listener reports true to callback on
                    // completion.
                    EngineManager.getInstance().startEngineTask(2,
                            new EngineManager.EngineListener() {

                        // Per-task state: cancelled is set by the progress dialog's button, and
                        // both dialogs stay null until the first progress update or a cancel
                        // creates them.
                        private boolean cancelled;
                        private WaitDialog waitDialog;
                        private ProgressDialog progressDialog;

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onProgressUpdated(int progress) {
                            Logger3.log("AvtEngineUpdater", "checkEngineUpdateInfo onScanCompleted switchToAbilityMode: progress=" + progress);
                            // After a cancel, the progress dialog has been dismissed; returning
                            // here keeps late progress updates from touching it.
                            if (cancelled) {
                                return;
                            }
                            // Created on the first progress update only, so a task that completes
                            // without any progress never shows a progress dialog.
                            if (progressDialog == null) {
                                progressDialog = new ProgressDialog(activity, activity.getString(R.string.acb));
                                progressDialog.setCancelable(false);
                                progressDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Order matters: the flag is set first so progress
                                        // arriving during the cancel is ignored, and the
                                        // WaitDialog is shown before cancelScan so it stays up
                                        // until onScanCompleted or onFailed dismisses it.
                                        cancelled = true;
                                        progressDialog.dismiss();
                                        waitDialog = new WaitDialog(activity);
                                        waitDialog.setCancelable(false);
                                        waitDialog.show();
                                        addDialog(waitDialog);
                                        EngineManager.getInstance().cancelScan();
                                    }
                                });
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                addDialog(progressDialog);
                            }
                            // Example: progress 40 formats acm with 40 for the message and moves
                            // the bar to 40; the value is passed through unscaled.
                            progressDialog.setMessage(activity.getString(R.string.acm, progress));
                            progressDialog.setProgress(progress);
                        }

                        @Override
                        public void onScanCompleted(HSSecurityEngineInfo engineInfo) {
                            Logger3.log("AvtEngineUpdater", "checkEngineUpdateInfo onScanCompleted switchToAbilityMode onScanCompleted");
                            // A cancelled task still reports true to callback, after a toast, and
                            // shows no result dialog.
                            if (cancelled) {
                                if (waitDialog != null) {
                                    waitDialog.dismiss();
                                }
                                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.ack), Toast.LENGTH_LONG).show();
                                callback.onResult(true);
                            } else {
                                // Null when no progress update arrived.
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                // The message embeds the virus library version from the engineInfo
                                // given to onScanCompleted, not the one given to onResult; the
                                // null argument leaves this dialog with one button.
                                final MessageDialog dialog = new MessageDialog(activity, activity.getString(R.string.acu), activity.getString(R.string.act, engineInfo.getVirusLibVersion()), activity.getString(R.string.a0h), null);
                                dialog.setCancelable(false);
                                dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialog.dismiss();
                                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.acs, activity.getString(R.string.ad_)), Toast.LENGTH_LONG).show();
                                        // On the non-cancelled path, callback fires only once the
                                        // user presses this dialog's button.
                                        callback.onResult(true);
                                    }
                                });
                                dialog.show();
                                addDialog(dialog);
                            }
                        }

                        @Override
                        public void onFailed(int errCode, String errMsg) {
                            Logger3.log("AvtEngineUpdater", "checkEngineUpdateInfo onScanCompleted switchToAbilityMode onFailed: code = " + errCode + ", msg = " + errMsg);
                            // Either dialog may be null, depending on whether progress or a cancel
                            // happened; both are closed before any error dialog appears.
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // errCode 1 ends the flow with no dialog and no callback; any other
                            // code offers a retry.
                            if (errCode != 1) {
                                final MessageDialog dialog = new MessageDialog(activity, activity.getString(R.string.ac9), activity.getString(R.string.ac7), activity.getString(R.string.ac8), activity.getString(R.string.gh));
                                dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialog.dismiss();
                                        // Retry restarts from switchToAbilityMode, not from
                                        // open(), so the first prompt is not shown again.
                                        switchToAbilityMode();
                                    }
                                });
                                dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.setCancelable(false);
                                dialog.show();
                                addDialog(dialog);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Logger3.log("AvtEngineUpdater", "checkEngineUpdateInfo onFailed: code = " + errCode + ", msg = " + errMsg);
                // The update-info check itself failed, so no task has started and only the
                // ConfirmDialog needs closing.
                confirmDialog.dismiss();
                // Same errCode 1 rule as the task failure, but this dialog offers no retry.
                if (errCode != 1) {
                    final MessageDialog dialog = new MessageDialog(activity, activity.getString(R.string.acf), activity.getString(R.string.ace), activity.getString(R.string.a0h), null);
                    dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    addDialog(dialog);
                }
            }
        });
    }

    /**
     * Starts task 1 at once with no prompt; its listener has its own cancelled flag and dialogs,
     * separate from any task 2 listener.
     */
    public void close() {
        Logger3.log("AvtEngineUpdater", "startClose");
        EngineManager.getInstance().startEngineTask(1,
                new EngineManager.EngineListener() {

            private boolean cancelled;
            private WaitDialog waitDialog;
            private ProgressDialog progressDialog;

            @Override
            public void onStart() {

            }

            @Override
            public void onProgressUpdated(int progress) {
                Logger3.log("AvtEngineUpdater", "startClose switchToAbilityMode onProgressUpdated: progress=" + progress);
                if (cancelled) {
                    return;
                }
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity, activity.getString(R.string.acd));
                    progressDialog.setCancelable(false);
                    progressDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelled = true;
                            progressDialog.dismiss();
                            waitDialog = new WaitDialog(activity);
                            waitDialog.setCancelable(false);
                            waitDialog.show();
                            addDialog(waitDialog);
                            EngineManager.getInstance().cancelScan();
                        }
                    });
                    progressDialog.show();
                    addDialog(progressDialog);
                }
                progressDialog.setMessage(activity.getString(R.string.acm, progress));
                progressDialog.setProgress(progress);
            }

            @Override
            public void onScanCompleted(HSSecurityEngineInfo engineInfo) {
                Logger3.log("AvtEngineUpdater", "startClose switchToAbilityMode onScanCompleted:");
                // Called first, before any dialog is dismissed, and on both the cancelled and the
                // normal path.
                callback.onResult(false);
                if (cancelled) {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.ack), Toast.LENGTH_LONG).show();
                } else {
                    // Normal completion shows no result dialog; only the progress dialog, if one
                    // was created, is closed.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                Logger3.log("AvtEngineUpdater", "startClose switchToAbilityMode onFailed:");
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Failure of task 1 offers no retry, unlike task 2; errCode 1 again shows nothing.
                if (errCode != 1) {
                    final MessageDialog dialog = new MessageDialog(activity, activity.getString(R.string.acf), activity.getString(R.string.ace), activity.getString(R.string.a0h), null);
                    dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    addDialog(dialog);
                }
            }
        });
    }

    /**
     * Each call site calls show() before this; the contains check keeps a wrapper from being
     * listed twice.
     */
    final void addDialog(BaseDialogWrapper dialog) {
        List<BaseDialogWrapper> showingDialogs = new ArrayList<>();
        for (BaseDialogWrapper dialogWrapper : dialogs) {
            if (dialogWrapper.isShowing()) {
                showingDialogs.add(dialogWrapper);
            }
        }
        dialogs.removeAll(showingDialogs);
        if (!dialogs.contains(dialog)) {
            dialogs.add(dialog);
        }
    }

    /**
     * BaseDialogWrapper.dismiss does nothing for a wrapper that no longer holds a dialog, and the
     * list is then emptied, so a second call has no effect. No engine task is cancelled, so
     * pending listeners can still show and add dialogs afterwards.
     */
    public void dismissDialogs() {
        for (BaseDialogWrapper dialog : dialogs) {
            dialog.dismiss();
        }
        dialogs.clear();
    }

    /**
     * No method in this file calls it from onFailed or onError, so a caller waiting on it gets no
     * signal when a check or task fails.
     */
    public interface Callback {
        /**
         * @param avtOpened: true if opening AVT, false if closing
         */
        void onResult(boolean avtOpened);
    }
}

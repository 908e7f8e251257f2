/*
 * Groups the dialog hooks: showDialog hands off to the DeviceMonitor singleton, while the nested
 * interfaces describe a presenter that shows a titled dialog with items and click listeners, and
 * per-event callbacks with ready, showing and cancel hooks.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.List;

public class GameCenterDialogs {
  public static void showDialog() {
    DeviceMonitor.getInstance().show();
  }

  public interface DialogPresenter {
    boolean show(
        Activity activity,
        String title,
        String message,
        String button,
        List<String> items,
        List<DialogInterface.OnClickListener> onClickListeners);
  }

  public interface DialogCallback {
    boolean isShowing();

    boolean isReady();

    void onCancel();
  }

  public interface DialogCallbackProvider {
    List<DialogCallback> getCallbacks(int event);
  }
}

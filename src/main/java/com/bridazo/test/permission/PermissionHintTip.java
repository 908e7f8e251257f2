package com.bridazo.test.permission;

import android.content.Context;
import android.view.Gravity;

/**
 * The hint that floats at the bottom of the screen over the system settings page while the user
 * grants a special access. It is added to the window manager by NotificationManagerHelper, which
 * also removes it.
 */
public class PermissionHintTip extends HintTipView {

    /**
     * @param type the access being granted (1001 usage access, 1002 notification access, 1003
     *             accessibility); each shows the same row to switch on
     */
    public PermissionHintTip(Context context, int type) {
        super(context, 0xFF2979FF, 0xFFFFFFFF, Gravity.BOTTOM);
    }
}

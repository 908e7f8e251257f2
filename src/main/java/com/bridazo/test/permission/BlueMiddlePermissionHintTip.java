package com.bridazo.test.permission;

import android.content.Context;
import android.view.Gravity;

/**
 * A blue hint card in the middle of PermissionHintActivity's screen; a tap closes it.
 */
public class BlueMiddlePermissionHintTip extends HintTipView {

    public BlueMiddlePermissionHintTip(Context context) {
        super(context, 0xFF2979FF, 0xFFFFFFFF, Gravity.CENTER);
    }
}

package com.bridazo.test.permission;

import android.content.Context;
import android.view.Gravity;

/**
 * A white hint card at the bottom of PermissionHintActivity's screen; a tap closes it.
 */
public class WhiteBottomPermissionHintTip extends HintTipView {

    public WhiteBottomPermissionHintTip(Context context) {
        super(context, 0xFFFFFFFF, 0xDE000000, Gravity.BOTTOM);
    }
}

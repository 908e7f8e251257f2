package com.selrotor.booster;

/**
 * Look of the consent dialog. AGREE_STYLE asks the user to confirm turning consent on.
 */
public enum GdprDialogStyle {
    AGREE_STYLE
}

package com.selrotor.booster;

public enum GdprDialogStyle {
}

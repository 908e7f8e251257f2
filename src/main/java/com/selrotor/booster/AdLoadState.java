package com.selrotor.booster;

public enum AdLoadState {
    INIT, RUNNING, SUCCESS, FAILED, CANCELED
}

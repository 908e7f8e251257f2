package com.selrotor.booster;

public enum GdprState {
}

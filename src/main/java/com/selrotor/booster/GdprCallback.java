package com.selrotor.booster;

public interface GdprCallback {
}

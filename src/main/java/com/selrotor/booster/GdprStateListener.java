package com.selrotor.booster;

public interface GdprStateListener {
}

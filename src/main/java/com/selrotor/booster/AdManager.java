package com.selrotor.booster;

public abstract class AdManager {
    public interface AdAdapter {
    }

    public interface AdDisplayCallback {
    }
}

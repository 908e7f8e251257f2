package com.selrotor.booster;

public class LocalPreferenceStore {
}

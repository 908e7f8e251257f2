package com.selrotor.booster;

public class AdAdapterLoader {
}

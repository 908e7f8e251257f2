package com.selrotor.booster;

public class TridentSdk {
}

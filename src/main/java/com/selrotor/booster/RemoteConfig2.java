package com.selrotor.booster;

public class RemoteConfig2 {
}

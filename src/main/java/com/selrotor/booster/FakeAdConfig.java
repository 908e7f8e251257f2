package com.selrotor.booster;

public class FakeAdConfig {
}

package com.selrotor.booster;

public class AdTaskRunner {
}

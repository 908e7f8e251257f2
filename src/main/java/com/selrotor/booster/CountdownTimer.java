package com.selrotor.booster;

public class CountdownTimer {
}

package com.selrotor.booster;

public class AdLog {
}

package com.selrotor.booster;

public class AdAnalytics {
}

package com.selrotor.booster;

public class AnalyticsReporter {
}

package com.selrotor.booster;

public class CrashReporter {
}

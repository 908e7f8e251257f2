package com.selrotor.booster;

public class CrashHandlerConfig {
}

package com.selrotor.booster;

public class AdTraceSession {
}

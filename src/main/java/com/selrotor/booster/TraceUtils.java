package com.selrotor.booster;

public class TraceUtils {
}

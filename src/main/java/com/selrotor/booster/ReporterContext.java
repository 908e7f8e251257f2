package com.selrotor.booster;

public class ReporterContext {
}

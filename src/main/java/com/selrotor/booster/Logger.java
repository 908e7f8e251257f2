package com.selrotor.booster;

public class Logger {
}

package com.selrotor.booster;

public class NetworkChecker {
}

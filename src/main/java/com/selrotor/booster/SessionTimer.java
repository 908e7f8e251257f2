package com.selrotor.booster;

public class SessionTimer {
}

package com.selrotor.booster;

public class AutopilotManager2 {
}

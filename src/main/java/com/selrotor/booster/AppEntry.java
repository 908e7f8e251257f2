package com.selrotor.booster;

public class AppEntry {
}

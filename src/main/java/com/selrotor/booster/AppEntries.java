package com.selrotor.booster;

public class AppEntries {
}

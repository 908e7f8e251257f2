package com.selrotor.booster;

public class GdprManager {
}

package com.selrotor.booster;

public class AdSource {
}

package com.selrotor.booster;

public class AdErrorFactory {
}

package com.selrotor.booster;

public class AdError2 {
}

package com.selrotor.booster;

public class AdConfig3 {
}

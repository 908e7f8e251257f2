package com.selrotor.booster;

public class AdManager2 extends AdManager3 {
}

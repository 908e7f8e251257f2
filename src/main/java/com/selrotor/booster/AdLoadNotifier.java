package com.selrotor.booster;

public class AdLoadNotifier {
}

package com.selrotor.booster;

public interface AdLoadListener2 {
}

package com.selrotor.booster;

public abstract class AdClickEvent {
}

package com.selrotor.booster;

public abstract class BannerAdBase extends AdClickEvent {
}

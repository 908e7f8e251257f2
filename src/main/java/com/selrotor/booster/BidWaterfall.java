package com.selrotor.booster;

public class BidWaterfall implements com.facebook.biddingkit.waterfall.Waterfall {
}

package com.selrotor.booster;

public interface BidPriceProvider {
}

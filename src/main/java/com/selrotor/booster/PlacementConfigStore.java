package com.selrotor.booster;

public class PlacementConfigStore {
}

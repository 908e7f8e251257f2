package com.selrotor.booster;

/** SKELETON */
public class CardListActivity {
}

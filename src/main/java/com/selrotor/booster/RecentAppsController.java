package com.selrotor.booster;

public class RecentAppsController {
}

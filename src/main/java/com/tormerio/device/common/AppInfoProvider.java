package com.tormerio.device.common;

public class AppInfoProvider {
}

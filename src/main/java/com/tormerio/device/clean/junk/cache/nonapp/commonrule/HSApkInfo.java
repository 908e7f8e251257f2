package com.tormerio.device.clean.junk.cache.nonapp.commonrule;

public class HSApkInfo {
}

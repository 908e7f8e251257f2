package com.tormerio.device.permanent;

public class GuardJobService {
}

package com.tormerio.device.permanent;

public class PermanentDaemonService {
}

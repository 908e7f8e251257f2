package com.tormerio.device.permanent.process;

public class PermanentProcessDaemon {
}

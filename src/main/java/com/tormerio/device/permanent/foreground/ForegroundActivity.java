package com.tormerio.device.permanent.foreground;

public class ForegroundActivity {
}

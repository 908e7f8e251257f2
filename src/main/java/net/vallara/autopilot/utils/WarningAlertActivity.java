package net.vallara.autopilot.utils;

public class WarningAlertActivity {
}

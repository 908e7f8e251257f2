package net.vallara.autopilot.core;

public class AutopilotProvider {
}

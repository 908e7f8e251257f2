package net.vallara.autopilot.rtot;

public class TestAlertActivity {
}

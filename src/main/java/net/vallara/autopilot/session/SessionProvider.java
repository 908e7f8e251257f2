package net.vallara.autopilot.session;

public class SessionProvider {
}
